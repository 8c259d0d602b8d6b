/*
 * Builds a full-screen, focusable popup holding a grid of five share targets and wires it to two
 * listeners. DismissTouchListener closes and clears the popup on touches that reach its root view,
 * and ShareGridItemClickListener reports grid taps to the handler given through setHandler. Both
 * listeners read the package-visible popupWindow and handler fields directly. The popup is made
 * once in the constructor and never rebuilt, so after a dismissal getPopupWindow returns null.
 */
package com.tormelia.share;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import com.tormelia.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SharePopupWindow {

    private Context context;
    PopupWindow popupWindow;

    Handler handler;

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public SharePopupWindow(Context context){
        this.context = context;
        initView();
    }

    public PopupWindow getPopupWindow(){
        return this.popupWindow;
    }


    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.social_share_popup,null,false);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setAnimationStyle(R.style.Popup_Animation_bottomPush);
        popupWindow.setFocusable(true);
        view.setOnTouchListener(new DismissTouchListener(this));

        // ids and names pair up by index, giving grid positions 0 to 4 in this order; the loop
        // runs over ids.length, so names needs at least as many entries.
        int[] ids = {R.drawable.ic_share_wxfriend, R.drawable.ic_share_wxtimeline,
                R.drawable.ic_share_weibo, R.drawable.ic_share_qzone, R.drawable.ic_share_qq};

        String[] names = {"微信朋友","微信朋友圈","微博","QQ空间","QQ好友"};

        List<Map<String,Object>> allList = new ArrayList<Map<String, Object>>();
        for(int i=0;i<ids.length;i++){
            Map<String,Object> map = new HashMap<String,Object>();
            map.put("image",ids[i]);
            map.put("text",names[i]);
            allList.add(map);
        }
        SimpleAdapter adapter = new SimpleAdapter(context,allList,R.layout.nearby_filter_cell,
                new String[]{"image","text"},new int[]{R.id.iv_filter_cell,R.id.tv_filter_cell});

        GridView grid = (GridView) view.findViewById(R.id.grid_share);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new ShareGridItemClickListener(this));
    }

}
