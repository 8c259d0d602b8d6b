/*
 * Supplies the fragments for the nearby pager, creating each one lazily and keeping it in a field,
 * so repeated getItem calls return the same instance. Page 0 is either an online share fragment
 * with no mode tag or an offline one tagged "附近", chosen by isOnline at the time of the call; page
 * 1 is the company fragment. Every fragment is created with the city id and name given to the
 * constructor. The count comes from titles, which has one entry, so the pager itself only asks for
 * page 0.
 */
package com.tormelia.nearby;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.tormelia.common.AppLog;
import com.tormelia.nearby.company.CompanyListFmt;
import com.tormelia.nearby.remd.RemdListFmt;

public class TabAdapter extends FragmentPagerAdapter {
   public static final  String titles[] = new String[] {"分享" };  //tab名称列表
   private  String cityId = "";
   private  String cityName = "";
   public boolean isOnline;
   /**
    * One cached slot per kind of fragment; each stays null until getItem first needs it.
    */
   Fragment offlineRemdFragment, onlineRemdFragment, companyFragment;
    
    public TabAdapter(FragmentManager fm, String cityID, String cityName,boolean isOnline){
        super(fm);
        this.cityId = cityID;
        this.cityName = cityName;
        this.isOnline = isOnline;
    }
 
    @Override
    public Fragment getItem(int arg0) {
        Fragment fragment = null;
        switch (arg0) {
            case 0:
                AppLog.debug("TabAdapter", "isOnline=="+isOnline+",fmtRemdOnline="+onlineRemdFragment);
                // Because each share fragment has its own slot, both can exist at once if the
                // public isOnline field changes between calls.
                if(isOnline){
                    //官方城市
                    if (onlineRemdFragment == null)
                        onlineRemdFragment = RemdListFmt.newInstance(cityId, cityName,null);
                    fragment = onlineRemdFragment;
                }else{
                    if(offlineRemdFragment==null){
                        offlineRemdFragment = RemdListFmt.newInstance(cityId, cityName,"附近");
                    }
                    fragment = offlineRemdFragment;
                }
                break;
            case 1:

                if(companyFragment==null){
                    companyFragment = CompanyListFmt.newInstance(cityId, cityName,null);
                }
                fragment = companyFragment;
                break;

        }
        
        // Positions other than 0 and 1 return null.
        return fragment;
    }

    @Override
    public int getCount() {
        return titles.length;
    }
}
