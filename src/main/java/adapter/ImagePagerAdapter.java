/*
 * Pages through images in a ViewPager, one page per map in items. Each page inflates image_layout
 * and decodes the file path stored under the "image" key. The inflated view is itself the page
 * key, which isViewFromObject compares by identity and destroyItem removes from the container.
 */
package adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.android.xy.earlychildhood.R;

import java.util.List;
import java.util.Map;

/**
 * 图片翻页适配器：每页显示一张图片，图片路径为每项的 "image"。
 */
public class ImagePagerAdapter extends PagerAdapter {

	public Context context;
	public List<Map<String, String>> items;

	public ImagePagerAdapter(Context context, List<Map<String, String>> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = LayoutInflater.from(context).inflate(R.layout.image_layout, container, false);
		ImageView imageView = (ImageView) view.findViewById(R.id.image_view);
		// BitmapFactory.decodeFile returns null for a missing or undecodable path, which leaves
		// the page blank.
		imageView.setImageBitmap(BitmapFactory.decodeFile(items.get(position).get("image")));
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
