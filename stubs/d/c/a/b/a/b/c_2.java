// Stand-in for the ad SDK's download library: whether downloads keep running in the background.
package d.c.a.b.a.b;

public interface c_2 {
    boolean a(boolean isDownloadTask);
}
