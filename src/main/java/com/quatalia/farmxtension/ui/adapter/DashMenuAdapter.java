package com.quatalia.farmxtension.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quatalia.farmxtension.R;
import com.quatalia.farmxtension.data.model.DashMenu;

import java.util.List;

/**
 * The dashboard's menu tiles (icon and label); a tap reports the tile's id and position.
 */
public class DashMenuAdapter extends RecyclerView.Adapter<DashMenuAdapter.ViewHolder> {

    public interface onButtonClickListener {
        /** The tapped tile's id: a fixed menu name ("Menu Dashboard", ...) or a program uid. */
        void onClick(String id);

        void onClick(int position);
    }

    private final List<DashMenu> mMenus;
    private onButtonClickListener mClickListener;

    /** appName names the app the tiles belong to; this app has one tile style for all. */
    public DashMenuAdapter(List<DashMenu> menus, String appName) {
        mMenus = menus;
    }

    public void setClickListener(onButtonClickListener clickListener) {
        mClickListener = clickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_dash_menu, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        DashMenu menu = mMenus.get(position);
        holder.icon.setImageResource(menu.iconRes());
        holder.label.setText(menu.label());
        holder.itemView.setOnClickListener(view -> {
            if (mClickListener != null) {
                mClickListener.onClick(menu.id());
                mClickListener.onClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mMenus.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView label;

        ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_menu_icon);
            label = itemView.findViewById(R.id.tv_menu_label);
        }
    }
}
