/*
 * Handles taps on a company row's like grid by writing a debug log only; the adapter reference is
 * kept but not used.
 */
package com.tormelia.nearby.company;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

final class LoveGridItemClickListener implements AdapterView.OnItemClickListener {
    final CompanyListAdapter adapter;

    LoveGridItemClickListener(CompanyListAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * 点赞区域的点击只输出日志
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d("CompanyListAdapter", "loveGrid .onItemClick");
    }
}
