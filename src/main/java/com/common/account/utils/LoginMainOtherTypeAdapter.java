/*
 * Shows one image button per login type string in a RecyclerView and reports taps on them.
 * onBindViewHolder maps each type to a drawable by comparing it with the LoginFormat login types,
 * and sets the adapter itself as the click listener of each image. onClick finds the row from the
 * image's parent view, using the RecyclerView saved in onAttachedToRecyclerView. It then passes
 * the position and that row's type string to the registered OnItemClickListener.
 */
package com.common.account.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.common.login.ui.LoginResources;

import java.util.List;

public class LoginMainOtherTypeAdapter extends RecyclerView.Adapter<LoginMainOtherTypeAdapter.OtherTypeViewHolder> implements View.OnClickListener {


    /*** item条目点击回调接口 */
    public interface OnItemClickListener {

        void onItemClick(RecyclerView parent, View view, int position, String data);

    }

    /*** 记录recyclerView */
    private RecyclerView recyclerView;

    /*** item点击回调*/
    private OnItemClickListener itemClickListener;


    private Context context;
    /**
     * The constructor stores the caller's list reference, so later changes to that list are seen
     * by getItemCount and by binding.
     */
    private List<String> items;

    public LoginMainOtherTypeAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Saved so that onClick can turn a tapped view into an adapter position.
        this.recyclerView = recyclerView;
    }

    @Override
    public void onClick(View view) {
        //1.获取点击的位置
        View itemView = (View) view.getParent();
        // The image sits directly inside the row layout, so its parent is the row view.
        // getChildLayoutPosition returns -1 (NO_POSITION) for a view that is not a laid-out child,
        // and the check below drops that case.
        int position = recyclerView.getChildLayoutPosition(itemView);

        //2.回调item点击事件
        if (itemClickListener != null && position >= 0)
            itemClickListener.onItemClick(recyclerView, view, position, items.get(position));
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    @NonNull
    @Override
    public OtherTypeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated against parent for its layout params but not attached, because RecyclerView
        // attaches the row itself.
        View itemView = inflater.inflate(LoginResources.layout.login_main_other_type_item, parent, false);
        return new OtherTypeViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull OtherTypeViewHolder holder, int position) {
        // A type that matches none of the six LoginFormat values keeps 0, so the image shows no
        // drawable.
        int imgResId = 0;
        String type = items.get(position);
        // Example: a type equal to LoginFormat.QQ.getLoginType() skips the first test, takes the
        // second branch and shows login_qq. TextUtils.equals also counts two nulls as equal.
        if (TextUtils.equals(LoginFormat.WT.getLoginType(), type)) {
            imgResId = LoginResources.drawable.login_wt;

        } else if (TextUtils.equals(LoginFormat.QQ.getLoginType(), type)) {
            imgResId = LoginResources.drawable.login_qq;

        } else if (TextUtils.equals(LoginFormat.FB.getLoginType(), type)) {
            imgResId = LoginResources.drawable.login_fb;

        } else if (TextUtils.equals(LoginFormat.LINE.getLoginType(), type)) {
            imgResId = LoginResources.drawable.login_line;

        } else if (TextUtils.equals(LoginFormat.GOOGLE.getLoginType(), type)) {
            imgResId = LoginResources.drawable.login_google;

        } else if (TextUtils.equals(LoginFormat.GOOGLE_GAME_SERVICE.getLoginType(), type)) {
            imgResId = LoginResources.drawable.login_google_game_service;
        }

        holder.imageView.setImageResource(imgResId);

        // The adapter serves as the one listener for every row. The position is found at click
        // time, not captured here, so it stays correct after rows move.
        holder.imageView.setOnClickListener(this);
    }

    /**
     * Looks up the image once by id in the inflated row, so binding needs no lookup.
     */
    static class OtherTypeViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public OtherTypeViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(LoginResources.id.login_other_type_img);

        }
    }

}
