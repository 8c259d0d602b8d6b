/*
 * Click listener for a relation button in FindUserActivity's user list. For a relation of 1 or
 * less it calls requestUserInfo and adds 2 to the value. Otherwise it calls requestUserRelation
 * and maps 3 to 1 and any other value to 0. The new value goes into the row's map in
 * activity.users and into UserDao for the current user, so the list and the local store match.
 */
package com.tormelia.message;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.tormelia.common.util.ValueUtil;
import com.tormelia.storage.dao.UserDao;

import java.util.Map;

final class RelationClickListener
    implements android.view.View.OnClickListener
{

    RelationClickListener(FindUserActivity.UserAdapter useradapter, int i, int j)
    {
        adapter = useradapter;
        // Both values are fixed when the listener is made at bind time; a click does not read the
        // row's current relation.
        relation = i;
        position = j;
    }

    public void onClick(View view)
    {
        NBSEventTrace.onClickEvent(view);
        // In this branch relation 0 becomes 2 and relation 1 becomes 3.
        if (relation <= 1)
        {
            // Throws NullPointerException if the row's map has no "user_id".
            adapter.activity.requestUserInfo(((Map)adapter.activity.users.get(position)).get("user_id").toString());
            int j;
            UserDao userdao;
            if (relation == 1)
                j = 3;
            else
                j = 2;
            ((Map)adapter.activity.users.get(position)).put("relation", Integer.valueOf(j));
            // A UserDao is made on each click, scoped to the current user's id.
            userdao = new UserDao(adapter.activity.app.getCurrentUserId());
            String userId = ValueUtil.toTrimmedString((Object)((Map)adapter.activity.users.get(position)).get("user_id").toString());
            userdao.updateRelation(userId, j);
            return;
        } else
        {
            // In this branch relation 3 becomes 1, and 2 or any other value above 1 becomes 0.
            adapter.activity.requestUserRelation(((Map)adapter.activity.users.get(position)).get("user_id").toString());
            int k;
            UserDao userdao1;
            if (relation == 3)
                k = 1;
            else
                k = 0;
            ((Map)adapter.activity.users.get(position)).put("relation", Integer.valueOf(k));
            userdao1 = new UserDao(adapter.activity.app.getCurrentUserId());
            String userId = ValueUtil.toTrimmedString((Object)((Map)adapter.activity.users.get(position)).get("user_id").toString());
            userdao1.updateRelation(userId, k);
            return;
        }
    }

    final FindUserActivity.UserAdapter adapter;
    final int position;
    final int relation;
}
