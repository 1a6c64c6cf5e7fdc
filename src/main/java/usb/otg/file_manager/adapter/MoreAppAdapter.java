/*
 * Shows a list of PathInfo entries as RecyclerView items, each inflating activity_more_app_item
 * and loading the entry's getAppLogo value into its image with Glide.
 */
package usb.otg.file_manager.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import usb.otg.file_manager.R;
import usb.otg.file_manager.b.PathInfo;

public class MoreAppAdapter extends RecyclerView.Adapter{

    private Context context;
    private List<PathInfo> items;
    public MoreAppAdapter(Context context,List<PathInfo> items) {
        // Keeps the caller's list, so later changes to it show only after the adapter is notified.
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder is the only source of holders here.
        bindHolder((MoreAppAdapter.MoreAppHolder) holder,position);
    }

    public void bindHolder(MoreAppHolder holder, int position) {

        PathInfo moreApp = items.get(position);
        // Glide ties the load to the image view, so binding a recycled holder replaces its earlier
        // request.
        Glide.with(context).load(moreApp.getAppLogo()).into(holder.imageView);

    }

    public MoreAppHolder createHolder(ViewGroup parent, int viewType) {
        // Inflating with parent but attachToRoot false gives the item the parent's layout params
        // and leaves attaching to RecyclerView.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.activity_more_app_item, parent, false);
        return new MoreAppHolder(view);
    }

    public class MoreAppHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public ImageView imageView;

        public MoreAppHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.moreappimg);
            titleView = (TextView) view.findViewById(R.id.txtmore);
        }
    }
}
