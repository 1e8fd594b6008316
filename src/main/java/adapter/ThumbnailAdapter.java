/*
 * Shows a strip of thumbnails read from files under the app cache directory, marks one as selected
 * and reports taps through ThumbnailClickListener. setData swaps the file list and folder and
 * redraws. A tap alone never changes selectedPosition, so the caller sets the highlight with
 * setSelectedPosition.
 */
package adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.xy.earlychildhood.R;

import java.io.File;

/**
 * 缩略图条的适配器：显示缓存目录下某个文件夹中的缩略图，标出选中的一张，点击时回调其位置。
 */
public class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailAdapter.ViewHolder> {

	public Context context;
	/**
	 * Starts as an empty array, so getItemCount returns 0 and nothing binds before setData.
	 */
	public String[] fileNames = new String[0];
	public String folder; // 缓存目录下的文件夹名，如 animal
	public int selectedPosition = 0;
	public ThumbnailClickListener thumbnailClickListener;

	public ThumbnailAdapter(Context context) {
		this.context = context;
	}

	/**
	 * @param fileNames 缩略图文件名
	 * @param folder 缓存目录下存放缩略图的文件夹名
	 */
	public void setData(String[] fileNames, String folder) {
		this.fileNames = fileNames;
		this.folder = folder;
		notifyDataSetChanged();
	}

	public void setOnThumbnailClickListener(ThumbnailClickListener listener) {
		this.thumbnailClickListener = listener;
	}

	public void setSelectedPosition(int position) {
		// Redraws every row because both the old and the new selected rows must change their
		// selected state.
		this.selectedPosition = position;
		notifyDataSetChanged();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.thumb_item, parent, false));
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, int position) {
		// For folder "animal" and file name "cat.png", the path is the cache directory followed by
		// /animal/cat.png.
		String path = context.getCacheDir() + File.separator + folder + File.separator + fileNames[position];
		holder.thumbImage.setImageBitmap(BitmapFactory.decodeFile(path));
		// Every row resets its selected flag on bind, so a recycled view never keeps the highlight
		// of the row it showed before.
		holder.itemView.setSelected(position == selectedPosition);
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (thumbnailClickListener != null) {
					thumbnailClickListener.onItemClick(holder.getAdapterPosition());
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		return fileNames.length;
	}

	public interface ThumbnailClickListener {
		void onItemClick(int position);
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		public ImageView thumbImage;

		public ViewHolder(View itemView) {
			super(itemView);
			thumbImage = (ImageView) itemView.findViewById(R.id.iv_image);
		}
	}
}
