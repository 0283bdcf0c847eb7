/*
 * Operations on a user's favourites and play history, namely add, delete and clear, each with a
 * _pl form, plus fetching, clearing and uploading everything.
 */
package com.jalronor.android.model;

public enum UserDataType {
	Fav,
	Fav_pl,
	Delfav,
	Delfav_pl,
	Clearfav,
	Clearfav_pl,
	Clearfav_all,
	Play,
	Play_pl,
	Delplay,
	Delplay_pl,
	Clearplay,
	Clearplay_pl,
	Clearplay_all,
	Getall, // 获取用户收藏和历史
	Clearall, //清空用户收藏和历史
	Uploadall,//上传收藏和历史到服务器
}
