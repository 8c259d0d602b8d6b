/*
 * Shows an animated bar of three category buttons and a cancel button. Each category opens
 * CompanyWriteActivity with type 1, 2 or 3, plus the city id and name received from the caller,
 * under request code 1201. When that screen returns RESULT_OK, its resultMap is passed straight
 * back to this screen's caller and this screen finishes, so the caller sees a single result.
 * Cancel or back closes the screen with a slide-out animation.
 */
package com.tormelia.nearby.company;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.tormelia.R;
import com.tormelia.common.slidingfinish.SwipeBackActivity;

import java.util.HashMap;

public class TypePickActivity extends SwipeBackActivity implements View.OnClickListener {
    private Context context;

    private LinearLayout typeBar;
    ImageView cityButton, internalButton, externalButton, cancelButton;
    private String cityId;
    private String cityName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nearby_company_type);
        context = this;

        // Both extras may be absent, in which case null is forwarded to CompanyWriteActivity.
        cityId = getIntent().getStringExtra("city_id");
        cityName = getIntent().getStringExtra("city_name");

        initViews();
    }

    private void initViews() {
        typeBar = (LinearLayout) findViewById(R.id.lt_comp_type_bar);

        cityButton = (ImageView) findViewById(R.id.comp_type_city);
        internalButton = (ImageView) findViewById(R.id.comp_type_internal);
        externalButton = (ImageView) findViewById(R.id.comp_type_external);
        cancelButton = (ImageView) findViewById(R.id.comp_type_cancel);

        cityButton.setOnClickListener(this);
        internalButton.setOnClickListener(this);
        externalButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        showTypeBar();
    }

    protected void showTypeBar() {
        // Animates only when the bar is not already on screen, so repeated calls don't restart the
        // animation.
        if (!typeBar.isShown()) {
            Animation mPushLeftInAnim = AnimationUtils.loadAnimation(this, R.anim.push_bottom_in_type);
            typeBar.setAnimation(mPushLeftInAnim);
            typeBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed so this exit animation replaces the default one.
        overridePendingTransition(0, R.anim.push_bottom_out);
    }

    @Override
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);
        switch (v.getId()) {
            case R.id.comp_type_cancel:
                onBackPressed();
                break;
            case R.id.comp_type_city:
                Intent city = new Intent(context, CompanyWriteActivity.class);
                city.putExtra("type", 1);
                city.putExtra("city_id", cityId);
                city.putExtra("city_name", cityName);
                startActivityForResult(city, 1201);
                // The new screen slides in from the right while this one stays in place.
                overridePendingTransition(R.anim.base_slide_right_in,
                        R.anim.base_slide_remain);
                break;
            case R.id.comp_type_internal:
                Intent internal = new Intent(context, CompanyWriteActivity.class);
                internal.putExtra("type", 2);
                internal.putExtra("city_id", cityId);
                internal.putExtra("city_name", cityName);
                startActivityForResult(internal, 1201);
                overridePendingTransition(R.anim.base_slide_right_in,
                        R.anim.base_slide_remain);
                break;
            case R.id.comp_type_external:
                Intent external = new Intent(context, CompanyWriteActivity.class);
                external.putExtra("type", 3);
                external.putExtra("city_id", cityId);
                external.putExtra("city_name", cityName);
                startActivityForResult(external, 1201);
                overridePendingTransition(R.anim.base_slide_right_in,
                        R.anim.base_slide_remain);
                break;
            default:
                break;
        }
    }

    /**
     * 回调方法，从第二个页面回来的时候会执行这个方法
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1201:
                // A write screen that returns without RESULT_OK leaves this screen open on the
                // type bar.
                if (resultCode == RESULT_OK) {
                    // resultMap is forwarded as received; if it is absent, the caller gets null
                    // under the same key.
                    HashMap<String, Object> resultMap = (HashMap<String, Object>) data.getSerializableExtra("resultMap");

                    Intent intent = new Intent();
                    Bundle datas = new Bundle();
                    datas.putSerializable("resultMap", resultMap);
                    intent.putExtras(datas);
                    setResult(RESULT_OK, intent);

                    // Finishing here closes the type picker too, so the user lands back on the
                    // caller rather than on the bar.
                    finish();
                }
                break;

            default:
                break;
        }
    }
}
