package com.dorredex.androidapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dorredex.androidapp.connect.VoteHelper;
import com.dorredex.androidapp.lyric.LrcView;
import com.dorredex.androidapp.music.Music;
import com.dorredex.androidapp.music.MusicPlayControl;
import com.dorredex.androidapp.music.NetMediaPlay;
import com.dorredex.androidapp.music.UpdatePlay;
import com.dorredex.androidapp.utils.Utils;
import com.dorredex.androidapp.utils.WxShare;
import com.dorredex.androidapp.view.AutoLoadImageView;

import java.util.Formatter;
import java.util.Locale;

/**
 * Shows the current track of the application-wide MusicPlayControl and drives it with play/pause,
 * previous/next and seeking, plus popup menus for comment, share, vote, download and WeChat share.
 * Between onResume and onPause it is the controller's UpdatePlay listener, so callbacks for track
 * change, progress and player status update the labels, lyrics, seek bar and play button. The play
 * button's tag, "s" or "p", is written by the status callbacks and read on click to choose play or
 * pause. Previous/next taps go through mHandler with a 600 ms delay.
 */
public class PlayActivity extends Activity implements UpdatePlay,
	SeekBar.OnSeekBarChangeListener ,View.OnClickListener {

	private static final String TAG = "PlayActivity";
	
	/**
	 * True while the user drags the seek bar; onPlayProcess then leaves the thumb and time labels
	 * alone so they don't jump under the finger.
	 */
	boolean onSeek;
	
	private PopupWindow popMenu;
	private PopupWindow wxMenu;
	private RelativeLayout relativelayout;
	
	private MusicPlayControl musicPlayControl;
	
	private ProgressBar preparedBar;
	
	private ImageView playBtn;
	
	private TextView name;
	
	private TextView singer;
	
	private TextView intro;
	
	private TextView flower;
	
	/**
	 * Profile page of the current track's user, taken from getUserUrl; when it is null, tapping
	 * the face shows a toast instead of opening a page.
	 */
	private String url=null;
	
	private Drawable icPlay;
	
	private Drawable icPause;
	
	private LrcView lrcView;
	
	private TextView lrcInfo;
	
	private AutoLoadImageView face;
	
	private TextView leftTime;
	
	private TextView rightTime;
	
	private View playControlBar;
	
	private SeekBar seekBar;
	
	/**
	 * mFormatter writes into this builder; stringForTime clears it on each call so formatted times
	 * don't pile up.
	 */
	private StringBuilder mFormatBuilder;
	
	private Formatter mFormatter;
	
	public static final  String OPTION_ID="play_with_show106_id";
	
	public static final String MUSIC_ID_SHOW160_KEY ="show160_music_id";

	/**
	 * what 0 switches to the next track and what 1 to the previous one; onClick posts both with a
	 * delay.
	 */
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				musicPlayControl.nextMusic();
				break;
			case 1:
				musicPlayControl.preMusic();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		musicPlayControl = ShowApplication.getInstance();
		mFormatBuilder = new StringBuilder();
		mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
		setContentView(R.layout.player);
		initView();
		// Runs after initView because starting playback here can trigger callbacks that touch the
		// views.
		initFromIntent();
		ShowApplication.getInstance().startPlayServer();
	}

	@Override
	public void onBackPressed() {
		
		// Only the main menu is dismissed here before the normal back handling closes the screen.
		if (popMenu != null && popMenu.isShowing()) {
			popMenu.dismiss();
		}
		
		super.onBackPressed();
		
	}

	private void initView() {
		
		initTitleBar();
		icPlay = getResources().getDrawable(R.drawable.ic_play_control_play);
		icPause = getResources().getDrawable(R.drawable.ic_play_control_pause);
		leftTime = (TextView)findViewById(R.id.music_left_time);
		rightTime = (TextView)findViewById(R.id.music_right_time);
		playControlBar =findViewById(R.id.player_control_bar);
		playBtn=(ImageView) findViewById(R.id.player_play);
		playBtn.setImageResource(R.drawable.ic_play_control_play);
		// "s" makes the first play-button tap call play rather than pause.
		playBtn.setTag("s");
		preparedBar=(ProgressBar) findViewById(R.id.prepared_progressBar);
		name=(TextView) findViewById(R.id.music_info_name);
		singer=(TextView) findViewById(R.id.music_info_singer);
		intro=(TextView) findViewById(R.id.music_info_intro);
		flower=(TextView) findViewById(R.id.music_info_flower);
		lrcInfo=(TextView) findViewById(R.id.lrc_info);
		lrcInfo.setMovementMethod(ScrollingMovementMethod.getInstance());
		lrcView=(LrcView) findViewById(R.id.lrcView);
		seekBar=(SeekBar) findViewById(R.id.seekBar1);
		face=(AutoLoadImageView) findViewById(R.id.player_face);
		seekBar.setOnSeekBarChangeListener(this);
		
		playBtn.setOnClickListener(this);
		findViewById(R.id.player_next).setOnClickListener(this);
		findViewById(R.id.player_pre).setOnClickListener(this);
		findViewById(R.id.player_more).setOnClickListener(this);
		findViewById(R.id.player_playlist).setOnClickListener(this);
		
		face.setOnClickListener(this);
	}

	private void initTitleBar() {
		View titleView = findViewById(R.id.player_titlebar);
		View tleft = titleView.findViewById(R.id.title_bar_left);
		tleft.setVisibility(View.VISIBLE);
		tleft.setOnClickListener(this);
		
		TextView tright = (TextView) titleView.findViewById(R.id.title_bar_right);
		tright.setVisibility(View.INVISIBLE);
		
		TextView title = (TextView) titleView.findViewById(R.id.title_bar_title);
		title.setText("正在播放");
	}
	
	private void initFromIntent() {
		String id = getIntent().getStringExtra(MUSIC_ID_SHOW160_KEY);
		if(id!=null){
			// The id is removed once read, so a later read of this intent finds nothing to start
			// again.
			getIntent().removeExtra(MUSIC_ID_SHOW160_KEY);
			try {
				// A non-numeric id makes Integer.valueOf throw, and the catch below drops it
				// silently.
				int musicId = Integer.valueOf(id);
				musicPlayControl.play(musicId, true);
			} catch (NumberFormatException e) {}
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		musicPlayControl.registerUpdatePlay(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Passing null detaches this screen so the controller's callbacks stop updating its views
		// while it is paused.
		musicPlayControl.registerUpdatePlay(null);
	}

	/*实现 Click 接口*/

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.title_bar_left:
			this.finish();
			break;
		case R.id.player_pre:
			// A previous-track request already pending absorbs repeat taps, and any pending next
			// request is cancelled. For example, tapping next and then previous within 600 ms runs
			// only preMusic.
			if(!mHandler.hasMessages(1)){
				mHandler.removeMessages(0);
				mHandler.sendEmptyMessageDelayed(1, 600);
			}
			break;
		case R.id.player_play:
			// The tag is "s" in the UNPREPARED, PAUSE and PREPARED states and "p" only in PLAYING.
			if(playBtn.getTag().toString().equals("s")) {
				musicPlayControl.play(null, true);
			} else {
				musicPlayControl.pause();
			}
			break;
		case R.id.player_next:
			// Mirror of the previous-track case: repeat taps are absorbed, and a pending previous
			// request is cancelled.
			if(!mHandler.hasMessages(0)){
				mHandler.removeMessages(1);
				mHandler.sendEmptyMessageDelayed(0, 600);
			}
			break;
		case R.id.player_more:
			changePopMenu();
			break;
		case R.id.player_face:
			gotoUserPage();
			break;
		case R.id.player_playlist:
			// Switch the tab host, if one is available, to the play list tab, then close this screen.
			ShowTabActivity tab = ShowApplication.getInstance().getTabActivity(this);
			if (tab != null) {
				tab.setCurrentTabByTag(ShowTabActivity.PLAYLIST);
			}
			this.finish();
			break;
		}
	}

	private void gotoUserPage() {
		if(url == null){
			Toast.makeText(this, "地址不存在！", Toast.LENGTH_SHORT).show();
		}else{
			Utils.openWithShowWeb(this, url);
		}
	}

	//实现 UpdatePlay 接口
	@Override
	public void onPlayMusicChanged(Music music) {
		// A null track resets every field to its empty state, including the saved profile url.
		if(music==null){
			name.setText("歌曲：");
			singer.setText("歌手：");
			intro.setText("");
			flower.setText("");
			face.setImageBitmap(null);
			url = null;
			lrcView.setLrc("");
			lrcInfo.setText("");
		}else {
			String info = music.getName();
			name.setText("歌曲："+(info==null?"":info));
			info=music.getSinger();
			singer.setText("歌手："+(info==null?"":info));
			info = music.getInfo();
			intro.setText(info==null?"":info);
			info = music.getFlower();
			flower.setText(info==null?"":info);
			url = music.getUserUrl();
			if(music.getFace() != null) {				
				face.setImageUrl(music.getFace());
			} else {
				face.setImageBitmap(null);
			}
			
			// setLrc reports whether the lyric text could be shown as timed lyrics; if not, the
			// raw text goes into the scrollable plain view.
			if (lrcView.setLrc(music.getLrcContent())) {
				lrcView.setVisibility(View.VISIBLE);
				lrcInfo.setVisibility(View.GONE);
			} else {
				lrcView.setVisibility(View.GONE);
				lrcInfo.setVisibility(View.VISIBLE);
				info = music.getLrcContent();
				lrcInfo.setText(info==null?"":info);
			}
			
		}
		
	}

	@Override
	public void onPlayProcess(int currentPos, int duration) {
		// Skipped during a drag, or when the duration is 0 or unknown, which also avoids dividing
		// by zero.
		if (!onSeek&&duration>0) {
			seekBar.setMax(1000);
			// The bar runs from 0 to 1000. The long product keeps 1000 * currentPos from
			// overflowing int past about 35 minutes. For example, 45000 of 180000 ms gives 250.
			long pos = 1000L * currentPos / duration;
			seekBar.setProgress( (int) pos);
			String curSec = stringForTime(currentPos);
			String sumSec = stringForTime(duration);
			leftTime.setText(curSec);
			rightTime.setText(sumSec);
		}
		
		// Lyrics follow the playback position even while the user is dragging.
		lrcView.setTime(currentPos);
		
	}

	/**
	 * Formats milliseconds, for example 65000 as "01:05" and 3725000 (3725 s) as "1:02:05"; the
	 * hour field appears only from one hour up.
	 */
	private String stringForTime(int timeMs) {
		int totalSeconds = timeMs / 1000;
		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;
		mFormatBuilder.setLength(0);
		if (hours > 0) {
		    return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
		} else {
		    return mFormatter.format("%02d:%02d", minutes, seconds).toString();
		}
	}

	@Override
	public void onMediaPlayerStatusChanged(
			NetMediaPlay.PLAYER_STATUS statu) {
		// Only PREPAREDING sets this, swapping the play button for the progress spinner while the
		// track loads.
		boolean isPre =false;
		switch (statu) {
		case UNPREPARED:
			seekBar.setProgress(0);
			seekBar.setEnabled(false);
			playBtn.setImageDrawable(icPlay);
			playBtn.setTag("s");
			break;
		case PAUSE:
			playBtn.setImageDrawable(icPlay);
			playBtn.setTag("s");
			break;
		case PLAYING:
			playBtn.setTag("p");
			playBtn.setImageDrawable(icPause);
			seekBar.setEnabled(true);
			break;
		case PREPARED:
			seekBar.setProgress(0);
			seekBar.setEnabled(true);
			playBtn.setImageDrawable(icPlay);
			playBtn.setTag("s");
			break;
		case PREPAREDING:
			seekBar.setProgress(0);
			seekBar.setEnabled(false);
			isPre = true;
			break;
		}
		playBtn.setVisibility(isPre?View.INVISIBLE:View.VISIBLE);
		preparedBar.setVisibility(isPre?View.VISIBLE:View.INVISIBLE);
		
	}
	/*实现OnSeekBarChangeListener接口*/
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		onSeek=false;
		
	}
	
	
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		onSeek=true;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only user drags seek, so the setProgress calls from onPlayProcess don't feed back into
		// seekTo.
		if(fromUser){
			// Converts the 0 to 1000 bar to a 0 to 1 fraction, for example 250 to 0.25.
			double pos = progress/1000.0f;
			musicPlayControl.seekTo(pos);
		}
	}

	/**
	 * Shared by the items of both the main menu and the WeChat menu, so both are closed before any
	 * action.
	 */
	private View.OnClickListener onPopMenuClicked=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Both menus close on any item. With no current music, no action runs.
			popMenu.dismiss();
			if(wxMenu!=null){
				wxMenu.dismiss();
			}
			Music music = musicPlayControl.getPlayMusic();
			if(music== null){
				return;
			}
			// An id of 0 makes the vote, comment and share items do nothing.
			long id=music.getId();
			String url;
			Intent commentI;
			switch (v.getId()) {
			case R.id.weixin_player_Circle:
				shareToWx(1);
				break;
			case R.id.weixin_player_friend:
				shareToWx(2);
				break;
			case R.id.pop_player_down:
				// Download is allowed only when getDown is exactly "0"; null or any other value
				// shows the refusal toast.
				if(!"0".equals(music.getDown())){
					Toast.makeText(PlayActivity.this,
							"对不起，此歌曲被作者设为了不可下载！", Toast.LENGTH_LONG).show();
					return;
				}
				// Queues the download, switches to the download tab when a tab host exists, and
				// closes the player.
				ShowApplication.getInstance().startLoader(
					String.valueOf(music.getId()));
				ShowTabActivity activity = ShowApplication.getInstance()
						.getTabActivity(PlayActivity.this);
				if(activity!=null){
					activity.setCurrentTabByTag(ShowTabActivity.DOWN);
				}
				finish();
				break;
			case R.id.pop_player_support:
	 		// The stored cookie id goes with the vote; on success the returned value replaces the
	 		// flower text, and the message is shown either way.
	 		String cookieid = WebActivity.getPreference(PlayActivity.this,
	 				"cookieid");
				if(id!=0){
					VoteHelper helper = new VoteHelper(String.valueOf(id));
					helper.sync(new VoteHelper.OnVoteListener2() {

						@Override
						public void onResult(boolean success, String result,
								String message) {
							if(success){
								flower.setText(result==null?"":result);
							}
							Toast.makeText(PlayActivity.this,
									message, Toast.LENGTH_LONG).show();
							
						}
					},cookieid);
				}
				break;
			case R.id.pop_player_comment:
				if(id!=0){
					url="http://m.tunehub.example/music/Comment.aspx?id="+id;
					commentI=new Intent(PlayActivity.this,CommentActivity.class);
					commentI.putExtra("url", url);
					startActivity(commentI);
				}
				break;
			case R.id.pop_player_share:
				if(id!=0){
					url="http://m.tunehub.example/music/Share.aspx?id="+id;
					Utils.openWithShowWeb(PlayActivity.this, url);
				}
				break;
			case R.id.pop_player_share_wx: //微信分享
					// The main menu was already dismissed above, so this opens the WeChat menu in
					// its place.
					changeweixin();
				break;
			}
		}
	};
	

	/**
	 * Installed on both popups; other touch events return false and get their normal handling.
	 */
	private View.OnTouchListener onPopMenuTouchListener=new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean flag=false;
			switch (event.getAction()) {
			// A touch outside a popup is consumed and closes both menus.
			case MotionEvent.ACTION_OUTSIDE:
				flag=true;
				popMenu.dismiss();
				if(wxMenu!=null){
					wxMenu.dismiss();
				}
				break;
			}
			return flag;
		}
	};
	
	/**
	 * 切换显示菜单
	 */
	private void changePopMenu(){
		// The menu is inflated and set up once on first use, then reused on each toggle.
		if(popMenu==null){
			View popV=getLayoutInflater().inflate(R.layout.player_pop_menu, null);
			popV.findViewById(R.id.pop_player_comment).setOnClickListener(onPopMenuClicked);
			popV.findViewById(R.id.pop_player_down).setOnClickListener(onPopMenuClicked);
			popV.findViewById(R.id.pop_player_share).setOnClickListener(onPopMenuClicked);
			popV.findViewById(R.id.pop_player_support).setOnClickListener(onPopMenuClicked);
			popV.findViewById(R.id.pop_player_share_wx).setOnClickListener(onPopMenuClicked);
			
			popMenu=new PopupWindow(popV,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);

			popMenu.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
			popMenu.setOutsideTouchable(true);
			popMenu.setTouchable(true);
			popMenu.setFocusable(true);
			popMenu.setTouchInterceptor(onPopMenuTouchListener);
			popMenu.setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
		}
		if(popMenu.isShowing()){
			popMenu.dismiss();
		}else{
			relativelayout=(RelativeLayout) findViewById(R.id.player_control_bar);
			// Anchored at the bottom right and lifted by the control bar's height, so it sits just
			// above the bar.
			popMenu.showAtLocation(relativelayout, Gravity.BOTTOM|Gravity.RIGHT, 0, relativelayout.getHeight());
		}
	}
	/**
	 * Builds the WeChat share menu lazily in the same way as changePopMenu, and toggles it at the
	 * same position.
	 */
	private void changeweixin(){
		if(wxMenu==null){
			View weixinPopV=getLayoutInflater().inflate(R.layout.play_weixin, null);
			weixinPopV.findViewById(R.id.weixin_player_Circle).setOnClickListener(onPopMenuClicked);
			weixinPopV.findViewById(R.id.weixin_player_friend).setOnClickListener(onPopMenuClicked);
			wxMenu=new PopupWindow(weixinPopV,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
			wxMenu.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
			wxMenu.setOutsideTouchable(true);
			wxMenu.setTouchable(true);
			wxMenu.setFocusable(true);
			wxMenu.setTouchInterceptor(onPopMenuTouchListener);
			wxMenu.setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
		}
		if(wxMenu.isShowing()){
			wxMenu.dismiss();
		}else{
			relativelayout=(RelativeLayout) findViewById(R.id.player_control_bar);
			wxMenu.showAtLocation(relativelayout, Gravity.BOTTOM|Gravity.RIGHT, 0, relativelayout.getHeight());
		}
	}

	/**
	 * 微信分享
	 * @param shareType
	 */
	private void shareToWx(int shareType){
		// shareType is 1 for the circle item and 2 for the friend item; the face view's thumbnail
		// is sent with the current track.
		if(musicPlayControl!=null){
			Music music = musicPlayControl.getPlayMusic();
			if(music !=null){
				WxShare.shareByMusic(PlayActivity.this, music, face.getThumbBitmap(), shareType);
			}
		}
	}

	/**
	 * Replaces the play button's click listener with one that plays a fixed Music built here,
	 * still choosing play or pause by the same tag.
	 */
	private void forTestPlay(){
		
		final Music music=new Music();
		music.setName("周杰伦");
		music.setCached(false);
		
		music.setDownUrl("http://storage2.newjamendo.com/tracks/377886_96.mp3");
		playBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(musicPlayControl!=null){
					if(playBtn.getTag().toString().equals("s")) {
						musicPlayControl.play(music, true);
					} else {
						musicPlayControl.pause();
					}
				}
			}
		});
	}

}
