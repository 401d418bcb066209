/*
 * Holds the endpoint URLs the app uses, one String field per server action, each with a plain
 * getter and setter. Nothing is set at construction, and no method here builds, checks or combines
 * URLs. Values come in only through the setters and go out through the getters, so callers need an
 * instance that has already been filled.
 */
package com.evbevan.lightapp.model.entity;

/**
 * Fields are package-private and have no initializer, so each reads null until it is set. Classes
 * in this package can also read or write them directly, bypassing the accessors.
 */
public class DefaultLoad {
	String HomeUrl;
	String RecommendTopicsUrl; // 应用推荐--专辑专题
	String RecommendAppUrl; // 应用推荐
	String RecommendTopickAppUrl; // 专辑专题详情页
	String LoginUrl; // 登录
	String SendVerifyUrl; // 发送验证码
	String CheckVerifyUrl; // 验证验证码
	String RegisterUrl; //注册
	String ChangeNickNameUrl; // 修改昵称
	String ChangeHeadPhotoUrl; // 修改头像
	String UserInfoUrl; // 用户数据上传接口
	String CommitUserAppListUrl; //用户app喜好收集接口
	String DeleteUserAppListUrl; //用户删除app应用记录
	String ClassifyUrl; //分类统计
	String ClassifyAppUrl; //应用列表
	String SearchTipsUrl; //详细搜索
	String SearchAppUrl; //搜索
	String FeedBackCommitUrl; //意见反馈
	String MyMessageUrl; //我的消息列表
	String ResetPasswordUrl; //忘记密码 重新设置密码
	String ThirdPartyLoginUrl; //第三方绑定登录
	String NewsRecommendUrl; //新闻应用首页资源
	String NewsListUrl; //新闻列表页
	String NewsDetailStatisticsUrl; //新闻详情页统计
	String GetAppUrl; //应用详情
	String StatisticsUrl; //应用统计
	String UpdateJarUrl;//更新最新的jar公共库
	String MatchAppUrl;//应用搜索
	String BrowseAppTimeUrl;//统计应用打开时间
	String DeleteMessageUrl;
	String ShowMessageUrl;
	String UpdateAppUrl; //检查更新
	String SubjectListUrl;
	String SearchHotWorldUrl; //搜索热词
	

	/**
	 * Returns whatever was last passed to setHomeUrl, or null if it was never set. Every getter
	 * below works the same way for its own field.
	 */
	public String getHomeUrl() {
		return HomeUrl;
	}

	/**
	 * Stores the value as given without validation, so null or an empty string is kept and later
	 * returned unchanged. Every setter below behaves the same way.
	 */
	public void setHomeUrl(String homeUrl) {
		HomeUrl = homeUrl;
	}

	public String getRecommendTopicsUrl() {
		return RecommendTopicsUrl;
	}

	public void setRecommendTopicsUrl(String recommendTopicsUrl) {
		RecommendTopicsUrl = recommendTopicsUrl;
	}

	public String getRecommendAppUrl() {
		return RecommendAppUrl;
	}

	public void setRecommendAppUrl(String recommendAppUrl) {
		RecommendAppUrl = recommendAppUrl;
	}

	public String getRecommendTopickAppUrl() {
		return RecommendTopickAppUrl;
	}

	public void setRecommendTopickAppUrl(String recommendTopickAppUrl) {
		RecommendTopickAppUrl = recommendTopickAppUrl;
	}

	public String getLoginUrl() {
		return LoginUrl;
	}

	public void setLoginUrl(String loginUrl) {
		LoginUrl = loginUrl;
	}

	public String getSendVerifyUrl() {
		return SendVerifyUrl;
	}

	public void setSendVerifyUrl(String sendVerifyUrl) {
		SendVerifyUrl = sendVerifyUrl;
	}

	public String getCheckVerifyUrl() {
		return CheckVerifyUrl;
	}

	public void setCheckVerifyUrl(String checkVerifyUrl) {
		CheckVerifyUrl = checkVerifyUrl;
	}

	public String getRegisterUrl() {
		return RegisterUrl;
	}

	public void setRegisterUrl(String registerUrl) {
		RegisterUrl = registerUrl;
	}

	public String getChangeNickNameUrl() {
		return ChangeNickNameUrl;
	}

	public void setChangeNickNameUrl(String changeNickNameUrl) {
		ChangeNickNameUrl = changeNickNameUrl;
	}

	public String getChangeHeadPhotoUrl() {
		return ChangeHeadPhotoUrl;
	}

	public void setChangeHeadPhotoUrl(String changeHeadPhotoUrl) {
		ChangeHeadPhotoUrl = changeHeadPhotoUrl;
	}

	public String getUserInfoUrl() {
		return UserInfoUrl;
	}

	public void setUserInfoUrl(String userInfoUrl) {
		UserInfoUrl = userInfoUrl;
	}

	public String getCommitUserAppListUrl() {
		return CommitUserAppListUrl;
	}

	public void setCommitUserAppListUrl(String commitUserAppListUrl) {
		CommitUserAppListUrl = commitUserAppListUrl;
	}

	public String getDeleteUserAppListUrl() {
		return DeleteUserAppListUrl;
	}

	public void setDeleteUserAppListUrl(String deleteUserAppListUrl) {
		DeleteUserAppListUrl = deleteUserAppListUrl;
	}

	public String getClassifyUrl() {
		return ClassifyUrl;
	}

	public void setClassifyUrl(String classifyUrl) {
		ClassifyUrl = classifyUrl;
	}

	public String getClassifyAppUrl() {
		return ClassifyAppUrl;
	}

	public void setClassifyAppUrl(String classifyAppUrl) {
		ClassifyAppUrl = classifyAppUrl;
	}

	public String getSearchTipsUrl() {
		return SearchTipsUrl;
	}

	public void setSearchTipsUrl(String searchTipsUrl) {
		SearchTipsUrl = searchTipsUrl;
	}

	public String getSearchAppUrl() {
		return SearchAppUrl;
	}

	public void setSearchAppUrl(String searchAppUrl) {
		SearchAppUrl = searchAppUrl;
	}

	public String getFeedBackCommitUrl() {
		return FeedBackCommitUrl;
	}

	public void setFeedBackCommitUrl(String feedBackCommitUrl) {
		FeedBackCommitUrl = feedBackCommitUrl;
	}

	public String getMyMessageUrl() {
		return MyMessageUrl;
	}

	public void setMyMessageUrl(String myMessageUrl) {
		MyMessageUrl = myMessageUrl;
	}

	public String getResetPasswordUrl() {
		return ResetPasswordUrl;
	}

	public void setResetPasswordUrl(String resetPasswordUrl) {
		ResetPasswordUrl = resetPasswordUrl;
	}

	public String getThirdPartyLoginUrl() {
		return ThirdPartyLoginUrl;
	}

	public void setThirdPartyLoginUrl(String thirdPartyLoginUrl) {
		ThirdPartyLoginUrl = thirdPartyLoginUrl;
	}

	public String getNewsRecommendUrl() {
		return NewsRecommendUrl;
	}

	public void setNewsRecommendUrl(String newsRecommendUrl) {
		NewsRecommendUrl = newsRecommendUrl;
	}

	/**
	 * The matching setter sits further down, after the news-detail pair. The order of methods has
	 * no effect on behaviour.
	 */
	public String getNewsListUrl() {
		return NewsListUrl;
	}



	public String getNewsDetailStatisticsUrl() {
		return NewsDetailStatisticsUrl;
	}

	public void setNewsDetailStatisticsUrl(String newsDetailStatisticsUrl) {
		NewsDetailStatisticsUrl = newsDetailStatisticsUrl;
	}

	/**
	 * Pairs with getNewsListUrl above and stores the value unchanged.
	 */
	public void setNewsListUrl(String newsListUrl) {
		NewsListUrl = newsListUrl;
	}

	/**
	 * Gets its doubled prefix because the accessor prefix is added to the field name GetAppUrl
	 * exactly as written.
	 */
	public String getGetAppUrl() {
		return GetAppUrl;
	}

	public void setGetAppUrl(String getAppUrl) {
		GetAppUrl = getAppUrl;
	}

	public String getStatisticsUrl() {
		return StatisticsUrl;
	}

	public void setStatisticsUrl(String statisticsUrl) {
		StatisticsUrl = statisticsUrl;
	}

	public String getUpdateJarUrl() {
		return UpdateJarUrl;
	}

	public void setUpdateJarUrl(String updateJarUrl) {
		UpdateJarUrl = updateJarUrl;
	}

	public String getMatchAppUrl() {
		return MatchAppUrl;
	}

	public void setMatchAppUrl(String matchAppUrl) {
		MatchAppUrl = matchAppUrl;
	}

	public String getBrowseAppTimeUrl() {
		return BrowseAppTimeUrl;
	}

	public void setBrowseAppTimeUrl(String browseAppTimeUrl) {
		BrowseAppTimeUrl = browseAppTimeUrl;
	}

	public String getDeleteMessageUrl() {
		return DeleteMessageUrl;
	}

	public void setDeleteMessageUrl(String deleteMessageUrl) {
		DeleteMessageUrl = deleteMessageUrl;
	}

	public String getShowMessageUrl() {
		return ShowMessageUrl;
	}

	public void setShowMessageUrl(String showMessageUrl) {
		ShowMessageUrl = showMessageUrl;
	}

	public String getUpdateAppUrl() {
		return UpdateAppUrl;
	}

	public void setUpdateAppUrl(String updateAppUrl) {
		UpdateAppUrl = updateAppUrl;
	}

	public String getSubjectListUrl() {
		return SubjectListUrl;
	}

	public void setSubjectListUrl(String subjectListUrl) {
		SubjectListUrl = subjectListUrl;
	}

	public String getSearchHotWorldUrl() {
		return SearchHotWorldUrl;
	}

	/**
	 * This is the last accessor pair. A new endpoint needs its own field plus a matching getter
	 * and setter in this pattern, since nothing here looks fields up by key.
	 */
	public void setSearchHotWorldUrl(String searchHotWorldUrl) {
		SearchHotWorldUrl = searchHotWorldUrl;
	}
	
}
