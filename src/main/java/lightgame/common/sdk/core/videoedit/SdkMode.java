/*
 * Process-wide run mode, held in a mutable static that starts as NORMAL.
 */
package lightgame.common.sdk.core.videoedit;

/**
 * SDK 运行模式；轻游戏模式（LIGHT）录屏时长上限较短
 */
public class SdkMode {
    public enum Mode {
        LIGHT,
        NORMAL
    }

    public static Mode current = Mode.NORMAL;
}
