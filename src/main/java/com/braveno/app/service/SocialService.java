package com.braveno.app.service;

/**
 * A interface provides social integrations such as Google Play Game Service.
 */
public interface SocialService {

    /**
     * 上传分数
     */
    void submitScore(String leaderboardId, long score);

    /**
     * 显示排行榜
     */
    void showLeaderboard(String leaderboardId);

    /**
     * 进入应用平台评分页面
     */
    void rateApp();

	/**
     * 分享文本内容到平台
     */
    void share(String title, String text);

    /**
     * GooglePlayServices implements both lifecycle hooks as no-ops.
     */
    void onPause();

    void onResume();
}
