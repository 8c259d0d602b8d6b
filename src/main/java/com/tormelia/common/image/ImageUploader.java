/*
 * Uploads one image item and then registers it with a second request. postImage compresses the
 * item, posts the bytes with the item's token and sign as the policy and signature fields, and
 * returns the parsed JSON when its message is ok, or an error string otherwise. uploadImage passes
 * the returned width and height to RdImgSyncApiRequest.upTmpImg and gives the callback either that
 * result or a VolleyError.
 */
package com.tormelia.common.image;

import android.content.Context;

import com.android.volley.VolleyError;
import com.tormelia.R;
import com.tormelia.common.AppLog;
import com.tormelia.common.request.JSONCallBack;
import com.tormelia.common.request.RdImgSyncApiRequest;
import com.tormelia.common.request.UrlConnRequest;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageUploader {

	private ImageUploader(){}

	private Context context=null;
	private String uploadKey=null;
	int requestCode = 1001;

	/**
	 * The private constructor makes this factory the only way to get an instance; it stores the
	 * context and key on a new object.
	 */
	public static ImageUploader newInstance( android.content.Context context, String sKey) {

		ImageUploader holder = new ImageUploader();
		holder.context = context;
		holder.uploadKey = sKey;

		return holder;
	}

	// 上传图片，成功返回 JSONObject，失败返回错误信息
	public Object postImage(String sKey, String sSign, UploadItem item, final String sUrl)
	{
		String errMsg =null;

		// status: 1 uploading, 2 uploaded, 3 done, -1 failed
		item.setStatus( 1 );
		try
		{
			byte [] buffer = item.compressForUpload();
			String sFile = item.getFileName();
			item.getKey();
			String sTokens = item.getToken();
			String sMac = item.getSign();

			// Both form fields come from the item's own token and sign.
			Map<String, String> mapData=new HashMap<>();
			mapData.put("policy",sTokens );
			mapData.put("signature",sMac);

			String sResult = UrlConnRequest.postFileRequest( sUrl, sFile, buffer, mapData, null, null );
			AppLog.debug("UploadImageHandle", "----postImage done:"+sResult );
			// Status 2 is set as soon as the server answers, before the body is checked, so a
			// rejected body still ends at -1 below.
			item.setStatus( 2 );
			try{
				JSONObject json = new JSONObject(sResult);
				// optString gives an empty string for a missing key, so only a body whose message
				// is exactly ok returns here; any other body gets the parameter error text.
				String sMsg = json.optString("message");
				//message": "ok"
				if( sMsg !=null && "ok".equals(sMsg)) {
					return json;
				}
				errMsg ="上传完成，但上传的参数不符合要求";
			}
			catch( JSONException ex )
			{
				errMsg= "上传完成，但上传的参数不符合要求";
			}
		}
		catch( IOException ioex)
		{
			errMsg = "上传过程请求不到服务器";
		}
		// Paths that reach here always carry an errMsg, so the item ends at -1 and the caller gets
		// the text.
		item.setStatus( -1 );
		if( errMsg !=null ) {
			return errMsg;
		}
		return null;
	}

	/***
	 * 上传图片过程:
	 * 1.上传图片，返回 url, sign, image-width, image-height, image-type；
	 * 2.用返回的宽高提交临时图片，结果交给 jsonHandle；
	 */
	public void  uploadImage(String sKey, String sSign, UploadItem item, final String sUrl, final JSONCallBack<JSONObject> jsonHandle)
	{

		String errMsg =null;
		Object oData = postImage( sKey, sSign, item, sUrl );
		if(oData!=null ) {
			if( oData instanceof JSONObject ) {
				JSONObject json = (JSONObject)oData;


				String sCode = json.optString("code");


                String sUrlValue = json.optString("url");
                String sSignValue = json.optString("sign");

                // optInt gives 0 for a missing or non-numeric key, so upTmpImg can receive zero
                // sizes.
                Integer imageWidth = json.optInt( "image-width" );
                Integer imageHeight = json.optInt("image-height");
				Integer imageType = json.optInt("image-type");

				AppLog.info( "UploadImageHandle", "----postImage json:"+json );

				json = RdImgSyncApiRequest.upTmpImg( item, sKey, sSign, imageWidth, imageHeight );
				// Without a callback the upTmpImg result is dropped and the status stays at 2.
				if( jsonHandle !=null ) {
					item.setStatus( 3 );
					jsonHandle.response(json);
				}
				return;
			}
			else if( oData instanceof String ) {
				errMsg = (String)oData;
			}
		}

		if( errMsg ==null ) {
			errMsg = "上传不成功";
		}

		if( jsonHandle !=null ) {//返回错误信息；
			// A failure, including a null result from postImage, reaches the callback as a
			// VolleyError carrying the message.
			jsonHandle.error( new VolleyError(errMsg));
		}

	}

	public void setPlaceholder(String sTag, int imageWidth, int imageHeight)
	{
		int nIconResId = R.drawable.app_logo;
		applyPlaceholder(nIconResId, sTag, null, imageWidth, imageHeight);
	}

	public void applyPlaceholder(int drawableID,  String sUrl, String sTag, int width, int height)
	{
	}

}
