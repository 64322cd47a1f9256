/*
 * Turns a server JSON reply into a list of cross-promotion entries and hands that list to a
 * background thread that stores the entries and downloads their videos. parse walks
 * data.recommendations and builds each entry through Builder. Button text and colours from the
 * enclosing data object replace the Builder defaults. parse then logs how many entries it built
 * and sends an event if event logging is on. Only after all that does it call
 * VideoDownloadThread.startDownload, so the thread sees a complete list. The entry objects have no
 * setters: every field is copied once from a Builder.
 */
package com.ss.union.gamecommon.model;

import com.ss.union.game.sdk.GameSdkManager;
import com.ss.union.gamecommon.util.CommonUtils;
import com.ss.union.gamecommon.network.VideoDownloadThread;
import com.ss.union.login.sdk.event.AdEventLogger;
import app.log.GameLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromotionMaterial {


    /**
     * Each field is assigned only in the private constructor from a Builder, and nothing changes
     * it afterwards.
     */
    private String appId;
    //用来拉取视频的id
    private int recId;

    private String title;
    private String pkgName;
    private String gameName;
    private int gameId;
    private String videoUrl;
    private String downloadUrl;


    // 按钮文案
    private String buttonText;
    // 按钮文字颜色
    private String buttonTextColor;
    // 按钮背景色
    private String buttonBackgroundColor;

    //是否自动播放
    private boolean autoPlay;
    /**
     * parse always sets this to 0; other values come only from callers that use Builder.setType
     * directly.
     */
    private int type;
    /**
     * parse never sets imageUrl, rank or autoPlay, so parsed entries keep null, 0 and false.
     */
    private String imageUrl;

    private int rank;


    public String getAppId() {
        return appId;
    }

    public String getButtonBackgroundColor() {
        return buttonBackgroundColor;
    }

    public String getButtonText() {
        return buttonText;
    }

    public String getButtonTextColor() {
        return buttonTextColor;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public int getGameId() {
        return gameId;
    }

    public String getGameName() {
        return gameName;
    }

    public String getPkgName() {
        return pkgName;
    }

    public int getRecId() {
        return recId;
    }

    public int getRank() {
        return rank;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }


    public String getVideoUrl() {
        return videoUrl;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    /**
     * Copies every Builder field. Changing the Builder after build() does not affect an entry
     * already built.
     */
    private PromotionMaterial(Builder builder) {
        recId = builder.recId;
        title = builder.title;
        appId = builder.appId;
        gameName = builder.gameName;
        pkgName = builder.pkgName;
        videoUrl = builder.videoUrl;
        gameId = builder.gameId;
        downloadUrl = builder.downloadUrl;
        type = builder.type;
        autoPlay = builder.autoPlay;
        imageUrl = builder.imageUrl;
        rank = builder.rank;
        buttonBackgroundColor = builder.buttonBackgroundColor;
        buttonText = builder.buttonText;
        buttonTextColor = builder.buttonTextColor;
    }
    
    /**
     * Returns nothing; the parsed list reaches only the download thread. On malformed JSON the
     * JSONException is caught and printed before logging or download start, so nothing is passed
     * on. If data or recommendations is missing, an empty list is still logged as 0 and passed to
     * the thread.
     */
    public static void parse(String data) {
        List<PromotionMaterial> crossMaterialList = new ArrayList<>();
       
        try {
            
            JSONObject json = new JSONObject(data);
            // optJSONObject and optJSONArray return null for an absent key, which the null checks
            // below turn into an empty list.
            JSONObject jsonData = json.optJSONObject("data");
            if (jsonData != null) {

                // These are read once per response and shared by every entry. optString gives an
                // empty string for a missing key, so the checks below can fall back to the Builder
                // defaults.
                String globalButtonBg = jsonData.optString("button_background_color");
                String globalButtonText = jsonData.optString("button_text");
                String globalButtonTextColor = jsonData.optString("button_text_color");

                JSONArray jsonArray = jsonData.optJSONArray("recommendations");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // getJSONObject throws if an element is not an object. That aborts the
                        // whole parse and discards entries already built, so none are stored or
                        // downloaded.
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        Builder builder = new Builder();
                        builder.setTitle(jsonObject.optString("title"));
                        builder.setPkgName(jsonObject.optString("pkg_name"));
                        builder.setGameName(jsonObject.optString("game_name"));
                        // optInt yields 0 when game_id or rec_id is absent. Several such entries
                        // would then share rec_id 0, which the download thread uses as the video
                        // key.
                        builder.setGameId(jsonObject.optInt("game_id"));
                        builder.setAppId(jsonObject.optString("app_id"));
                        builder.setRecId(jsonObject.optInt("rec_id"));
                        builder.setVideoUrl(jsonObject.optString("video_url"));
                        builder.setDownloadUrl(jsonObject.optString("download_url"));
                        builder.setType(0);

                        // Each style value is applied separately. For example, a reply with only
                        // button_text keeps the default text colour and background colour.
                        if (!CommonUtils.isEmpty(globalButtonText)) {
                            builder.setButtonText(globalButtonText);
                        }
                        if (!CommonUtils.isEmpty(globalButtonBg)) {
                            builder.setButtonBackgroundColor(globalButtonBg);
                        }
                        if (!CommonUtils.isEmpty(globalButtonTextColor)) {
                            builder.setButtonTextColor(globalButtonTextColor);
                        }

                        crossMaterialList.add(builder.build());
                    }
                }
            }
            //打印指定TAG的日志
            GameLog.i("LightGameLog", "fun_cross_promotion 交叉推广", "线上下发的交叉推广资源素材数量为：" + crossMaterialList.size());
            //如果日志开关开启，进行日志埋点
            if (GameSdkManager.getInstance().isEventLogEnabled()) {
               
                AdEventLogger.onEvent("cross_promotion", "material_get",  null);
            }
            //启动线程进行视频下载
           VideoDownloadThread.startDownload(crossMaterialList);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

   
    /**
     * Mutable, chainable builder in which every setter returns this. The three button fields start
     * with defaults, and parse overrides them only when the reply supplies non-empty values.
     */
    public static final class Builder {
  
        private int recId;
        private String title;

        private String gameName;
        private String pkgName;
        private String videoUrl;
        private int gameId;

        //按钮信息的默认值
        private String buttonText = "立即试玩！";
        private String buttonTextColor = "#000000";
        private String buttonBackgroundColor = "#ffffd815";
        private boolean autoPlay;
        private String appId;
        private String downloadUrl;
        private int type;
        private String imageUrl;

        private int rank;


        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

       

        public Builder setRecId(int recId) {
            this.recId = recId;
            return this;
        }
        public Builder setRank(int rank) {
            this.rank = rank;
            return this;
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        public Builder setDownloadUrl(String downloadUrl) {
            this.downloadUrl = downloadUrl;
            return this;
        }

        public Builder setGameName(String gameName) {
            this.gameName = gameName;
            return this;
        }

        public Builder setPkgName(String pkgName) {
            this.pkgName = pkgName;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }


        public Builder setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }


        public Builder setVideoUrl(String videoUrl) {
            this.videoUrl = videoUrl;
            return this;
        }

      
        public Builder setGameId(int gameId) {
            this.gameId = gameId;
            return this;
        }

        public Builder setButtonBackgroundColor(String buttonBackgroundColor) {
            this.buttonBackgroundColor = buttonBackgroundColor;
            return this;
        }

        public Builder setButtonText(String buttonText) {
            this.buttonText = buttonText;
            return this;
        }

        public Builder setButtonTextColor(String buttonTextColor) {
            this.buttonTextColor = buttonTextColor;
            return this;
        }

        public Builder setAutoPlay(boolean autoPlay) {
            this.autoPlay = autoPlay;
            return this;
        }

        /**
         * Each call creates a new independent entry, so one Builder can produce several.
         */
        public PromotionMaterial build() {
            return new PromotionMaterial(this);
        }
    }
}
