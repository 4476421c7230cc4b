/*
 * Lists friend requests in rows of player_request_item; each request's state chooses the message
 * and whether the agree and refuse buttons show. The buttons pass the request id to
 * setFloatPosition on the float interface, with 1 for agree and 0 for refuse. The adapter does not
 * change the request or its list, so a row changes only after the caller updates the list and
 * refreshes the adapter.
 */
package com.duowan.mcbox.mconlinefloat.adapter;

import android.content.Context;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.duowan.mcbox.aidllibrary.ZaltaLixFloatInterface;
import com.duowan.mcbox.mconlinefloat.R;
import com.duowan.mcbox.mconlinefloat.model.FriendRequest;

import java.util.List;

public class PlayerRequestAdapter extends BaseAdapter {
    private List<FriendRequest> requests = null;
    private Context context = null;
    private ZaltaLixFloatInterface aidlService;

    public PlayerRequestAdapter(Context context, List<FriendRequest> requests, ZaltaLixFloatInterface aidlService) {
        this.context = context;
        this.requests = requests;
        this.aidlService = aidlService;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return requests == null ? 0 : requests.size();
    }

    @Override
    public Object getItem(int position) {
        return requests.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        RequestViewHolder holder;
        final FriendRequest request = requests.get(position);
        // Views are looked up only when a row is inflated; recycled rows reuse the holder stored
        // in the tag.
        if (convertView == null) {
            holder = new RequestViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.player_request_item, null);
            holder.messageView = (TextView) convertView.findViewById(R.id.req_mes_text);
            holder.refuseButton = (Button) convertView.findViewById(R.id.refuse_btn);
            holder.agreeButton = (Button) convertView.findViewById(R.id.agree_btn);

            convertView.setTag(holder);
        } else {
            holder = (RequestViewHolder) convertView.getTag();
        }
        // State -1 shows the name followed by apply_friend_tip, with both buttons visible. States
        // 1 and 0 put the name into agree_who_tip or refuse_who_tip through String.format and hide
        // both buttons.
        if (request.getState() == -1) {
            holder.messageView.setText(request.getName() + context.getString(R.string.apply_friend_tip));
            holder.refuseButton.setVisibility(View.VISIBLE);
            holder.agreeButton.setVisibility(View.VISIBLE);
        } else if (request.getState() == 1) {
            holder.messageView.setText(String.format(context.getString(R.string.agree_who_tip), request.getName()));
            holder.refuseButton.setVisibility(View.GONE);
            holder.agreeButton.setVisibility(View.GONE);
        } else if (request.getState() == 0) {
            holder.messageView.setText(String.format(context.getString(R.string.refuse_who_tip), request.getName()));
            holder.refuseButton.setVisibility(View.GONE);
            holder.agreeButton.setVisibility(View.GONE);
        }

        // Listeners are reset on each bind so the captured request belongs to this row and not to
        // a recycled one; a RemoteException is only printed and the row stays as it was.
        holder.refuseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    aidlService.setFloatPosition(request.getRequestId(), 0);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });

        holder.agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Same call as the refuse button, but with 1 as the second argument.
                    aidlService.setFloatPosition(request.getRequestId(), 1);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
        return convertView;
    }

    class RequestViewHolder {
        TextView messageView;
        Button refuseButton;
        Button agreeButton;
    }
}
