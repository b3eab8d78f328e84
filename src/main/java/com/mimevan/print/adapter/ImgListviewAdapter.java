/*
 * Shows a ListView of scanned pages, one image per ScanItem, and highlights a single selected row.
 * Rows are inflated once and reused through an ImgHolder tag. Each bind asks Glide for the scan's
 * file at its absolute path and uses the same default image while loading and on failure. The
 * selected index is plain state that callers change through setSelectposition. The adapter does
 * not notify the list itself, so callers must redraw the list for a new selection to show.
 */
package com.mimevan.print.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.DrawableRequestBuilder;
import com.mimevan.print.R;
import com.mimevan.print.scan.ScanItem;
import com.thegrizzlylabs.geniusscan.sdk.core.Scan;

import java.util.List;

public class ImgListviewAdapter extends android.widget.BaseAdapter {
    private List<ScanItem> list;
    private LayoutInflater inflater;
    private Context context;
    private int selectposition = 0;

    public ImgListviewAdapter(Context context, List<ScanItem> list) {
        this.list = list;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        // The list must be non-null; an empty list gives zero rows.
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        ImgHolder holder;
        if (v == null) {
            holder = new ImgHolder();
            v = inflater.inflate(R.layout.item_imgview, null);

            holder.imageView = (ImageView) v.findViewById(R.id.iv_img);
            holder.container = (LinearLayout) v.findViewById(R.id.ll_llimg);

            v.setTag(holder);

        } else {
            holder = (ImgHolder) v.getTag();
        }
        // Chosen for every row shown, so a recycled row gets its own position's background.
        if (selectposition == position) {
            holder.container.setBackgroundResource(R.drawable.item_select_img);
        } else {
            holder.container.setBackgroundResource(R.color.white);
        }
        displayScan(holder, list.get(position).getScan());
        return v;
    }

    class ImgHolder {
        ImageView imageView;
        LinearLayout container;
    }

    /**
     * Glide loads the file at the scan's absolute path into the row's image view, showing the
     * default image while the file loads and again if loading fails.
     */
    private void displayScan(ImgHolder holder, Scan scan) {
        holder.imageView.setVisibility(View.VISIBLE);
        DrawableRequestBuilder<String> builder = Glide.with(context).load(scan.getAbsolutePath(context));
        builder.placeholder(R.mipmap.default_error);
        builder.error(R.mipmap.default_error);
        builder.into(holder.imageView);
    }


    public List<ScanItem> getList() {
        return list;
    }

    /**
     * Swaps the backing list without notifying the list view, so callers must call
     * notifyDataSetChanged afterwards.
     */
    public void setList(List<ScanItem> list) {
        this.list = list;
    }

    public int getSelectposition() {
        return selectposition;
    }

    /**
     * The first row is selected by default; a value outside 0 to getCount() - 1 leaves no row
     * highlighted.
     */
    public void setSelectposition(int selectposition) {
        this.selectposition = selectposition;
    }

}
