/*
 * Hosts a single list fragment, chosen from the intent's "type", "lovedUser", "userId" and
 * type-specific extras, inside space_remd_content under a header whose left button goes back. Type
 * 1 shows recommendations, type 2 and 3 company lists (3 built from a passed "similar" list), type
 * 4 recommendations for a view id, and type 5 nearby users.
 */
package com.tormelia.discover.nearuser;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.tormelia.R;
import com.tormelia.common.AppLog;
import com.tormelia.common.slidingfinish.SwipeBackFmtActivity;
import com.tormelia.main.HeaderLayout;
import com.tormelia.nearby.company.CompanyListFmt;
import com.tormelia.nearby.remd.RemdListFmt;

import java.util.ArrayList;
import java.util.Map;

public class AboutRemdActivity extends SwipeBackFmtActivity  implements View.OnClickListener{
	private FragmentManager fm;
	private String userId;
	private int type;
	private String lovedUser;
	private HeaderLayout header;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.space_about_remd);

		header = (HeaderLayout) findViewById(R.id.space_about_remd_header);

		this.userId = this.getIntent().getStringExtra("userId");
		this.lovedUser = this.getIntent().getStringExtra("lovedUser");
		String title = this.getIntent().getStringExtra("title");
		// A missing "type" extra defaults to 1, the recommendation list.
		this.type = getIntent().getIntExtra("type", 1);
		
		header.showRightText(title, "");
		header.leftLayout.setOnClickListener(this);
		fm = getSupportFragmentManager();
		
		Fragment frag = null;
		//注意lovedUser的优先级比userId要高，两个同时存在时，以lovedUser为准
		if(lovedUser != null && !"".equals(lovedUser)) {
			if(type == 1) {
				frag = RemdListFmt.newInstance(null, lovedUser);
			} else if(type == 2){
				frag = CompanyListFmt.newInstance(null, lovedUser);
			} 
		} else {
			if(type == 1) {
				frag = RemdListFmt.newInstance(userId, null);
			} else if(type == 2) {
				frag = CompanyListFmt.newInstance(userId, null);
			} else if (type == 3) {
				// The "similar" extra is read as a serializable list of row maps and handed
				// straight to the fragment factory.
				@SuppressWarnings("unchecked")
				ArrayList<Map<String, Object>> similar = (ArrayList<Map<String, Object>>) this.getIntent().getSerializableExtra("similar");
				AppLog.debug("AboutRemdActivity", "similar=" + similar.size());
				frag = CompanyListFmt.newSimilarInstance(similar);
			} else if (type == 4) {
				String viewId = this.getIntent().getStringExtra("view_id");
				frag = RemdListFmt.newInstanceForView(viewId);
			} else if (type == 5) {
				frag = new NearUserListFmt();
			}
		}
		FragmentTransaction ft = fm.beginTransaction();
		// replace, not add, so the container holds only the chosen fragment even if onCreate runs
		// again.
		ft.replace(R.id.space_remd_content, frag);
		ft.commit();
		
	}

	@Override
	public void onClick(View v) {
		NBSEventTrace.onClickEvent(v);
		switch(v.getId()) {
		case R.id.lt_header_left://左上角
		case R.id.ib_header_left:
			// The qualified super call skips any onBackPressed override in this class and goes to
			// SwipeBackFmtActivity's version.
			AboutRemdActivity.super.onBackPressed();
			break;
		}
	}
}
