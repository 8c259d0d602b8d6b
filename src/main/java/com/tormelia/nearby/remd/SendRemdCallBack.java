/*
 * Handles the server reply to publishing the post described by params. On success it writes the
 * returned id into params, puts the item at the head of the local list, caches it and saves a
 * draft. It then starts photo uploads or deletes the draft, and schedules any requested shares. On
 * a rejected reply or a network error, the head item is dropped and sendNext continues, but only
 * when a listener is set and the list is non-empty. The reply path always ends by reloading local
 * data, or by refreshing after 300 ms when the list is empty.
 */
package com.tormelia.nearby.remd;

import android.os.Handler;

import com.tormelia.common.AppLog;
import com.tormelia.common.BaseApplication;
import com.tormelia.common.image.ImageTypes;
import com.tormelia.common.request.JSONCallBack;
import com.tormelia.common.util.ToastUtil;
import com.tormelia.common.util.ValueUtil;
import com.tormelia.services.ImageUploadService;
import com.tormelia.storage.draft.DraftDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

final class SendRemdCallBack implements JSONCallBack {
	final RemdListFmt listFmt;
	final HashMap  params;
	final ArrayList  uploadPaths;

	SendRemdCallBack(RemdListFmt fmt, HashMap map, ArrayList paths){
		super();
		listFmt = fmt;
		params = map;
		uploadPaths = paths;
	}
	@Override
	public void response(Object o) {
        handleSendResult( (JSONObject)o );
	}
	public void handleSendResult(JSONObject response){
		AppLog.info("RemdListFmt", "----sendRemd的response结果:" + response);
		String id = null;
		JSONObject map = response.optJSONObject("map");
		if(map != null){
			id = map.optString("id");
		}
		// Success needs a true status and a map object in the reply; without the map, id stays
		// null and the failure branch runs.
		if (response.optBoolean("status", false) && id != null) {
			params.put("_id", id);
			params.put("id", id);
			params.put("obj_id", id);

			//发布完成，刷新列表,其实，仅仅是从头加入刚才发布的图片集,在本地数据中做替换和更新
			if(listFmt.dataList != null && listFmt.dataList.size() > 0){
				//如果第一条已经有了id了，说明一定发过了，则保持第一条的ID,不要替换
				if(!((Map)listFmt.dataList.get(0)).containsKey("id")){
					AppLog.debug("RemdListFmt", "替换第一条" + ((Map)listFmt.dataList.get(0)).get("desc")
								 + ",id=" + ((Map)listFmt.dataList.get(0)).get("id"));
					//删除列表中的第一条
					listFmt.dataList.remove( 0 );
				}
			}

			// Runs after the optional removal above, so a first item lacking an id is already gone
			// when params are handed to updateLocalItem.
			RemdListFmt.updateLocalItem(listFmt, this.params);

			//发布成功就缓存,此时已经有了id
			if( listFmt.listener != null ){
				// Skipped when the fragment has no listener.
				listFmt.cache.addRemd(listFmt.cacheKey, this.params);
			}
			//保存草稿到本地
			RemdListFmt.saveDraft(listFmt, this.params, 1);

			// With photos, the paths go to ImageUploadService together with the new id; the toast
			// needs a context and is skipped without one.
			if(uploadPaths.size() > 0){
				AppLog.debug("RemdListFmt", "----sendRemd: uploadPaths \n " + uploadPaths);

				ImageUploadService.startUpload(uploadPaths, id, ImageTypes.remd);
				if(listFmt.context != null){
					ToastUtil.showToast(listFmt.context, "已发布…");
				}

			}else {
				// no photos to upload: the post is done, its draft goes (a photo post's goes when its upload ends)
				new DraftDao(BaseApplication.getCurrentUser().getUserId()).deleteByObjId(id);
				ToastUtil.showToast(listFmt.context, "发布成功~");
			}

			// Each share flag set in params posts its own runnable after 200 ms. Before posting,
			// position is set to 0, the index of the head item just updated.
			if(ValueUtil.toBoolean(params.get("shareWeixin"))) {
				AppLog.debug("RemdListFmt", "发布成功后分享");
				listFmt.position = 0;
				new Handler().postDelayed(new ShareWeixinRunnable(this), 200);
			}

			if(ValueUtil.toBoolean(params.get("shareQQ"))) {
				AppLog.debug("RemdListFmt", "发布成功后分享");
				listFmt.position = 0;
				new Handler().postDelayed(new ShareQQRunnable(this), 200);
			}

			if(ValueUtil.toBoolean(params.get("shareWeibo"))) {
				AppLog.debug("RemdListFmt", "发布成功后分享");
				listFmt.position = 0;
				new Handler().postDelayed(new ShareWeiboRunnable(this), 200);
			}

        } else {
			ToastUtil.showToast(listFmt.context, "发布不成功, 请稍后再发~");
			if(listFmt.listener != null){
				if(listFmt.dataList != null && listFmt.dataList.size()>0){
					listFmt.dataList.remove( 0 );
					RemdListFmt.sendNext(listFmt, false);
				}
			}
		}
		AppLog.debug("RemdListFmt", "发布后 data.size=" + (listFmt.dataList == null ? 0 : listFmt.dataList.size()));

		//如果一条数据都没有，则刷新
		if(listFmt.dataList == null || listFmt.dataList.size() == 0){
			// An empty list goes through refreshList after 300 ms instead of reloading local data.
			new Handler().postDelayed(new RefreshRunnable(this), 300);
		}else{
			//加载本地数据
			RemdListFmt.loadData(listFmt, null, false, null);
		}

	}
	/**
	 * Network failure: unlike a rejected reply, this path saves a draft. It also reloads local
	 * data after dropping the head item and before sendNext runs.
	 */
	@Override
	public void error(Exception e) {
		//发失败也要缓存
		RemdListFmt.saveDraft(listFmt, this.params, 2);

		ToastUtil.showToast(listFmt.context, "网络不给力,发布不成功,已保存到草稿箱~");
		if(listFmt.listener != null){
			if(listFmt.dataList != null && listFmt.dataList.size()>0){
				listFmt.dataList.remove( 0 );
				RemdListFmt.loadData(listFmt, null, false, null);
				RemdListFmt.sendNext(listFmt, false);
			}
		}
	}

}
