/*
 * Shows a RecyclerView of icon-and-title rows. The row count comes from items, while each row's
 * picture and text come from the icons and titles arrays at the same position. setIcons and
 * setTitles must both run before the list first binds, and each array needs at least items.size()
 * entries, or binding fails. Taps go through the optional OnItemClickListener with the row's
 * current position.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.xy.earlychildhood.R;

import java.util.List;

/**
 * 首页列表适配器：每项一个图标和一个标题，点击时回调项的位置。
 */
public class HomepageAdapter extends RecyclerView.Adapter<HomepageAdapter.ViewHolder> {

	public Context context;
	public List<String> items; // 项数与图标、标题数组的长度相同
	public int layoutResId; // 项布局，含 iv_item_homepage 与 tv_item_homepage
	public int[] icons;
	public int[] titles;
	public OnItemClickListener onItemClickListener;

	/**
	 * Only the context, data list and layout are taken here; the icon and title arrays and the
	 * listener stay null until their setters run.
	 */
	public HomepageAdapter(Context context, List<String> items, int layoutResId) {
		this.context = context;
		this.items = items;
		this.layoutResId = layoutResId;
	}

	public void setIcons(int[] icons) {
		this.icons = icons;
	}

	public void setTitles(int[] titles) {
		this.titles = titles;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.onItemClickListener = listener;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ViewHolder(LayoutInflater.from(context).inflate(layoutResId, parent, false));
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, int position) {
		holder.iconImage.setImageResource(icons[position]);
		holder.titleText.setText(titles[position]);
		// The position is read with getAdapterPosition when the tap happens rather than taken from
		// binding, so a moved row reports where it is now. The null check makes taps before
		// setOnItemClickListener do nothing.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onItemClickListener != null) {
					onItemClickListener.onItemClick(holder.getAdapterPosition());
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	public interface OnItemClickListener {
		void onItemClick(int position);
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		public ImageView iconImage;
		public TextView titleText;

		public ViewHolder(View itemView) {
			super(itemView);
			iconImage = (ImageView) itemView.findViewById(R.id.iv_item_homepage);
			titleText = (TextView) itemView.findViewById(R.id.tv_item_homepage);
		}
	}
}
