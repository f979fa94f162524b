package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.facebook.R;
import com.meldarex.loop.ui.MyLevelPreviewView;
import com.meldarex.loop.ui.MyLevelsLayout;

import java.util.ArrayList;

/**
 * Adapter over preview views; each row binds the level record of the preview at its position.
 */
public class LevelPreviewAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<MyLevelPreviewView> previews;
	private MyLevelPreviewView previewView;
	private MyLevelsLayout levelsLayout; 

	public LevelPreviewAdapter(Context context,
			MyLevelsLayout levelsLayout,
			ArrayList<MyLevelPreviewView> previews) {
		this.context = context;
		this.previews = previews;
		this.levelsLayout = levelsLayout;	
	}

	public int getCount() {
		return previews.size();
	}

	/**
	 * getItem always returns null and getItemId always returns 0.
	 */
	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Recycled rows are reused; only a null convertView is inflated.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.abc_activity_chooser_view, null);
        } 
		
		previewView = convertView.findViewById(R.id.checkbox);
		layoutPreview(previewView);
		previewView.levelIndex = position;
        previewView.levelsLayout = levelsLayout;
		previewView.setLevel(previews.get(position).levelRecord);
		return convertView;
	}

	/**
	 * Forces a square of width/2 - width/20 on each side, e.g. a 1080 px screen gives 540 - 54 =
	 * 486 px, so two previews take 972 px.
	 */
	private void layoutPreview(MyLevelPreviewView previewView) {
		int width = ScreenMetrics.getWidth(context);
		int height = ScreenMetrics.getHeight(context);
		// Measures against the full screen first; the calls below then set the final square size.
		previewView.measure(
				View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
				);
		previewView.setLayoutParams(
				new RelativeLayout.LayoutParams(width / 2 - width / 20,
						width / 2 - width / 20));
		previewView.layout(0, 0, width / 2 - width / 20, width / 2 - width / 20);
		previewView.onSizeChanged(width / 2 - width / 20,
				width / 2 - width / 20, 0, 0);
		previewView.requestLayout();
	}
	
	
	

}
