/*
 * Shows 30 achievements as 15 two-column list rows and lets the player claim coins for unlocked
 * ones. onCreate sets up the list and reads the achievement state array from the app. The adapter
 * draws every row from that array. The shared click listener reads a 1-based index from the button
 * tag, pays coins, saves the USED state, updates the array and asks the adapter to redraw. A state
 * goes from UNABLE to ABLE in CommonTool.showAchieveToast and from ABLE to USED here.
 */
package cn.solrelin.entertainment.miner.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import cn.solrelin.entertainment.miner.R;
import cn.solrelin.entertainment.miner.SoundManager;
import cn.solrelin.entertainment.miner.activtiy.MainActivity;
import cn.solrelin.entertainment.miner.common.Constant;
import cn.solrelin.entertainment.miner.util.ImageTools;

/**
 * 游戏成就的界面
 *
 */
public class AchieveDialog extends Dialog{
	
	private MainActivity mainAct;
	private ListView achieveList1;
	private AchieveAdapter adapter1;
	private int[] arrAchieveState;

	/**
	 * The context must be a MainActivity, because it is cast here and its app object is used
	 * later; any other context throws ClassCastException.
	 */
	public AchieveDialog(Context context,int theme) {
		super(context,theme);
		mainAct = (MainActivity) context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 setContentView(R.layout.dialog_achieve);
		 achieveList1 = (ListView) this.findViewById(R.id.lv_achieve1);
		 adapter1 = new AchieveAdapter();
		 achieveList1.setAdapter(adapter1);
		 // getView reads this array and the click listener writes to it, so both work on this one
		 // reference.
		 arrAchieveState = mainAct.app.getAchieveState();

	}

	private class AchieveAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The count is fixed at 15 rows. Each row shows index position on the left and
			// position+15 on the right, which covers indexes 0 to 29.
			return 15;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row view keeps its ViewHolder in its tag, so the findViewById lookups run
			// only when a row is first inflated.
			if (convertView == null) {
				convertView = View.inflate(mainAct, R.layout.achieve_item, null);
				holder = new ViewHolder();

				holder.imgIcon_left = (ImageView) convertView.findViewById(R.id.img_icon_left);
				holder.imgText_left = (ImageView) convertView.findViewById(R.id.img_text_left);
				holder.imgGeted_left = (ImageView) convertView.findViewById(R.id.img_geted_left);
				holder.btnGet_left = (Button) convertView.findViewById(R.id.btn_get_left);
				
				holder.imgIcon_right = (ImageView) convertView.findViewById(R.id.img_icon_right);
				holder.imgText_right =(ImageView) convertView.findViewById(R.id.img_text_right);
				holder.imgGeted_right = (ImageView) convertView.findViewById(R.id.img_geted_right);
				holder.btnGet_right = (Button) convertView.findViewById(R.id.btn_get_right);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			int achieveIndexLeft = position+0;
			
			// The "got" image is hidden first because a recycled row may still show it from
			// another position; only the USED case below shows it again.
			holder.imgGeted_left.setVisibility(View.GONE);
			holder.imgIcon_left.setBackgroundResource(ImageTools.getResId(mainAct, "drawable", "achieve_icon",(achieveIndexLeft+1)));
			holder.imgText_left.setBackgroundResource(ImageTools.getResId(mainAct, "drawable", "achieve_text",(achieveIndexLeft+1)));
			holder.btnGet_left.setOnClickListener(mClick);
			// The tag is stored 1-based, and the listener subtracts 1. Example: the right button
			// of row 3 carries 19 and maps to index 18.
			holder.btnGet_left.setTag(achieveIndexLeft+1);
			
			int achieveIndexRight = position+15;
			
			holder.imgGeted_right.setVisibility(View.GONE);
			holder.imgIcon_right.setBackgroundResource(ImageTools.getResId(mainAct, "drawable", "achieve_icon",(achieveIndexRight+1)));
			holder.imgText_right.setBackgroundResource(ImageTools.getResId(mainAct, "drawable", "achieve_text",(achieveIndexRight+1)));
			holder.btnGet_right.setOnClickListener(mClick);
			holder.btnGet_right.setTag(achieveIndexRight+1);
			
			// UNABLE shows a disabled button that can't be clicked. ABLE shows a clickable
			// selector button. USED hides the button and shows the got image. Any other value
			// leaves the reset state set above.
			switch (arrAchieveState[achieveIndexLeft]) {
			case Constant.ACHIEVE_STATE_UNABLE:
				holder.btnGet_left.setVisibility(View.VISIBLE);
				holder.btnGet_left.setBackgroundResource(R.drawable.btn_get_disable);
				holder.btnGet_left.setClickable(false);
				break;
			case Constant.ACHIEVE_STATE_ABLE:
				holder.btnGet_left.setVisibility(View.VISIBLE);
				holder.btnGet_left.setBackgroundResource(R.drawable.btn_get_selector);
				holder.btnGet_left.setClickable(true);
				break;
			case Constant.ACHIEVE_STATE_USED:
				holder.imgGeted_left.setVisibility(View.VISIBLE);
				holder.btnGet_left.setVisibility(View.GONE);
				break;

			default:
				break;
			}
			
			switch (arrAchieveState[achieveIndexRight]) {
			case Constant.ACHIEVE_STATE_UNABLE:
				holder.btnGet_right.setVisibility(View.VISIBLE);
				holder.btnGet_right.setBackgroundResource(R.drawable.btn_get_disable);
				holder.btnGet_right.setClickable(false);
				break;
			case Constant.ACHIEVE_STATE_ABLE:
				holder.btnGet_right.setVisibility(View.VISIBLE);
				holder.btnGet_right.setBackgroundResource(R.drawable.btn_get_selector);
				holder.btnGet_right.setClickable(true);
				break;
			case Constant.ACHIEVE_STATE_USED:
				holder.imgGeted_right.setVisibility(View.VISIBLE);
				holder.btnGet_right.setVisibility(View.GONE);
				break;

			default:
				break;
			}


			return convertView;
		}

	}

	private class ViewHolder {
		private ImageView imgIcon_left;
		private ImageView imgText_left;
		private ImageView imgGeted_left;
		private Button btnGet_left;
		
		private ImageView imgIcon_right;
		private ImageView imgText_right;
		private ImageView imgGeted_right;
		private Button btnGet_right;
	}
	
	/**
	 * Both buttons of every row share this listener, and the click sound plays on every tap. Only
	 * an ABLE achievement pays out: Constant.achieveCoins[index] is added to the saved coin total,
	 * and USED is saved and mirrored in the array. A second tap therefore finds USED and does
	 * nothing.
	 */
	private View.OnClickListener mClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			SoundManager.getInstance(mainAct).playSound(SoundManager.BTN_CLICK);
			int index = (Integer) v.getTag() - 1;
			if (arrAchieveState[index] == Constant.ACHIEVE_STATE_ABLE) {
				int iCoin = mainAct.app.getGameCoin();
				iCoin = iCoin + Constant.achieveCoins[index];
				mainAct.app.saveGameCoin(iCoin);
				mainAct.app.saveAchieve(index, Constant.ACHIEVE_STATE_USED);
				arrAchieveState[index] = Constant.ACHIEVE_STATE_USED;
				adapter1.notifyDataSetChanged();
			}
		}
	};

}
