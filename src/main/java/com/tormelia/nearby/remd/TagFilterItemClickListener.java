/*
 * Applies the tapped entry of the tag page's filter grid to the list fragment the page shows. For
 * listType 0 it calls RemdListFmt.filter with the page's tag. For listType 1 it calls
 * CompanyListFmt.filter with the scope index from TagData.findScopeIndex. Positions 0 to 4 each
 * pass one pattern of filter arguments and then dismiss the filter window, even when no filter
 * call matched; any other position does nothing. The instanceof checks skip the call when the
 * fragment does not match listType.
 */
package com.tormelia.nearby.remd;

import android.view.View;
import android.widget.AdapterView;

import com.tormelia.common.AppLog;
import com.tormelia.nearby.company.CompanyListFmt;

/*
 * Listener of filter grid item click event
 */
final class TagFilterItemClickListener implements AdapterView.OnItemClickListener {
    final TagDetailActivity activity;

    TagFilterItemClickListener(TagDetailActivity owner){
        super();
        activity = owner;
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AppLog.debug("TagDetailActivity", "filter grid onItemClick position" + position);
        switch (position){
            // Positions 0 and 1 differ only in the third argument, "0" or "1", and they apply to
            // either fragment type.
            case 0:
                if(activity.listType == 0){
                    if(activity.contentFragment instanceof RemdListFmt){
                        ((RemdListFmt)activity.contentFragment).filter(null,null, "0", activity.tag);
                    }
                }else if(activity.listType == 1){
                    if(activity.contentFragment instanceof CompanyListFmt){
                    ((CompanyListFmt)activity.contentFragment).filter(null,null, "0", TagData.findScopeIndex(activity.tag));
                }
                }
                activity.dismissWindow(activity.filterWindow);
                break;

            case 1:
                if(activity.listType == 0){
                    if(activity.contentFragment instanceof RemdListFmt){
                        ((RemdListFmt)activity.contentFragment).filter(null,null,"1", activity.tag);
                    }
                }else if(activity.listType == 1){
                    if(activity.contentFragment instanceof CompanyListFmt){
                    ((CompanyListFmt)activity.contentFragment).filter(null,null,"1", TagData.findScopeIndex(activity.tag));
                }
                }
                activity.dismissWindow(activity.filterWindow);
                break;

            // Position 2 sets only the first argument to "1" and applies to listType 0 alone; for
            // a company list it just closes the window.
            case 2:
                if(activity.listType == 0 && activity.contentFragment instanceof RemdListFmt){
                    ((RemdListFmt)activity.contentFragment).filter("1",null,null, activity.tag);
                }
                activity.dismissWindow(activity.filterWindow);
                break;

            // Position 3 sets the second argument to "1" for posts, but for companies it passes
            // null for all of the first three.
            case 3:
                if(activity.listType == 0){
                    if(activity.contentFragment instanceof RemdListFmt){
                        ((RemdListFmt)activity.contentFragment).filter(null,"1",null, activity.tag);
                    }
                }else if(activity.listType == 1 && activity.contentFragment instanceof CompanyListFmt){
                    ((CompanyListFmt)activity.contentFragment).filter(null,null,null, TagData.findScopeIndex(activity.tag));
                }
                activity.dismissWindow(activity.filterWindow);
                break;

            // Position 4 passes null for the first three arguments and, like position 2, affects
            // only listType 0.
            case 4:
                if(activity.listType == 0 && activity.contentFragment instanceof RemdListFmt){
                    ((RemdListFmt)activity.contentFragment).filter(null, null, null, activity.tag);
                }
                activity.dismissWindow(activity.filterWindow);
                break;

            default:
                break;
        }
    }

}
