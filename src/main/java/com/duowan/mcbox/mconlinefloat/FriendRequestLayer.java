/*
 * Builds a float-layer panel that lists pending friend requests. Each of the four View
 * constructors inflates the panel's own layout into itself. Callers drive it through two public
 * methods. updateEmptyTip picks the empty-state text depending on whether the float service
 * reports a visitor. refreshList binds the request list held by FriendRequestManager to an adapter
 * and switches between the list and the empty tip by the list's size.
 */
package com.duowan.mcbox.mconlinefloat;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.mcbox.mconlinefloat.adapter.FriendRequestAdapter;
import com.duowan.mcbox.mconlinefloat.manager.FloatServiceManager;
import com.duowan.mcbox.mconlinefloat.manager.FriendRequestManager;

public class FriendRequestLayer extends LinearLayout {

    private Context context = null;
    private View contentView = null;
    private ListView requestList = null;
    private TextView noFriendReqTip = null;

    private FriendRequestAdapter adapter = null;

    public FriendRequestLayer(Context context) {
        super(context);
        this.context = context;
        initView();

    }

    public FriendRequestLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();

    }

    @TargetApi(11)
    public FriendRequestLayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();

    }

    @TargetApi(21)
    public FriendRequestLayer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        initView();

    }

    private void initView(){
        // Inflated with a null parent, so the root's own layout params are dropped. The explicit
        // MATCH_PARENT params on the next line make it fill this LinearLayout.
        contentView = LayoutInflater.from(context).inflate(R.layout.friend_request_layer,null);
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        findViews();
    }

    private void findViews(){
        requestList = (ListView) contentView.findViewById(R.id.request_list);
        noFriendReqTip = (TextView)contentView.findViewById(R.id.no_friend_req_tip);

    }

    /**
     * Visitors get the visitor notice at 12sp; everyone else gets the no-requests tip at 15sp. A
     * RemoteException only prints a trace and leaves the text unchanged.
     */
    public void updateEmptyTip(){
        try {
            if(FloatServiceManager.getInstance().isVisitor()){
                noFriendReqTip.setText(R.string.visitor_friend_tip);
                noFriendReqTip.setTextSize(12);
            }else{
                noFriendReqTip.setText(R.string.no_friend_req_tip);
                noFriendReqTip.setTextSize(15);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void refreshList(){
        try {
            // For visitors the method returns before any adapter is created or any visibility is
            // changed. If the service call throws, it continues as if the user were not a visitor.
            if(FloatServiceManager.getInstance().isVisitor()){
                return;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        if(adapter==null){
            // The adapter is built once over the list returned here. Later refreshes only notify
            // it, so they show new entries only if that same list object has changed.
            adapter=new FriendRequestAdapter(context, FriendRequestManager.getInstance().getRequestList());
            requestList.setAdapter(adapter);
        }else{
            adapter.notifyDataSetChanged();
        }

        // Re-reads the manager's list: zero entries shows the tip and hides the list, and any
        // entries do the reverse.
        if(FriendRequestManager.getInstance().getRequestList().size()==0){
            noFriendReqTip.setVisibility(View.VISIBLE);
            requestList.setVisibility(View.GONE);
        }else{
            noFriendReqTip.setVisibility(View.GONE);
            requestList.setVisibility(View.VISIBLE);
        }
    }
}
