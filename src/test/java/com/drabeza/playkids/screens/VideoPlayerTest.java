package com.drabeza.playkids.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.drabeza.playkids.AppStart;
import com.drabeza.playkids.R;
import com.drabeza.playkids.VideoPlayerActivity;
import com.drabeza.playkids.views.VideoControllerView;
import com.drabeza.playkids.views.VideoViewFileDescriptor;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.HermesServer;

/** Unity's playVideo/playStream open the player, which plays the list with its controls. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private AppStart app;
	private ActivityController<VideoPlayerActivity> player;
	private VideoViewFileDescriptor video;
	private VideoControllerView controller;

	@Before
	public void setUp() {
		AppStart.freshProcess();
		app = AppStart.launch();
	}

	@Test
	public void playsLocalVideosWithControlsCaptionsModesAndEvents() throws Exception {
		// The folder name is the character id and each file name a video id: assertEvent expects
		// characterId 42 and videoId 7 or 8.
		File dir = folder.newFolder("42");
		File first = new File(dir, "7.mp4");
		File second = new File(dir, "8.mp4");
		Files.write(first.toPath(), new byte[] {0});
		Files.write(second.toPath(), new byte[] {0});
		// One caption, shown from 2,000 ms to 3,000 ms.
		Files.write(new File(dir, "8.srt").toPath(), "1\n00:00:02,000 --> 00:00:03,000\nHello there\n".getBytes("UTF-8"));

		app.activity.playVideo(1, 0, 1, new String[] {first.getPath(), second.getPath()});
		open();

		// starts at index 1, with the caption button since 8.srt is beside it; the event reaches Hermes and Kiwi
		assertPlaying(second);
		assertEquals(View.VISIBLE, view(R.id.closed_caption_layout).getVisibility());
		assertEvent("8");

		// captions on, seek to 2.5 s: the caption for that time; to 5 s: none
		view(R.id.closed_caption).performClick();
		// Progress is per mille of the 20 s video: 125 is 2.5 s, inside the caption; 250 is 5 s,
		// after it.
		seekTo(125);
		TextView caption = (TextView) player.get().findViewById(R.id.closed_caption_text);
		assertEquals("Hello there", caption.getText().toString());
		assertEquals(View.VISIBLE, caption.getVisibility());
		seekTo(250);
		assertEquals(View.GONE, caption.getVisibility());

		// pause and play
		view(R.id.pause).performClick();
		assertFalse(video.isPlaying());
		view(R.id.pause).performClick();
		assertTrue(video.isPlaying());

		// repeat was asked for: its toggle is on, and at its end the video plays again
		assertTrue(((ToggleButton) player.get().findViewById(R.id.repeatmode)).isChecked());
		// From 5 s, 16 s runs past the 20 s end, so a position under 5 s shows that repeat
		// restarted the video.
		run(16000);
		assertPlaying(second);
		assertTrue(video.getCurrentPosition() < 5000);

		// repeat off: next wraps to the first; previous past 5 s restarts it, within 5 s goes back
		player.get().findViewById(R.id.repeatmode).performClick();
		view(R.id.next).performClick();
		run(100);
		assertPlaying(first);
		assertEquals(View.GONE, view(R.id.closed_caption_layout).getVisibility());
		assertEvent("7");
		// This passes the 5 s mark, so the first prev restarts the video rather than going back.
		run(6000);
		view(R.id.prev).performClick();
		run(100);
		assertPlaying(first);
		assertTrue(video.getCurrentPosition() < 5000);
		// From index 0, prev wraps to the last video.
		view(R.id.prev).performClick();
		run(100);
		assertPlaying(second);

		// baby mode, from the controls a tap shows: the controls and the back button go, the video plays on
		tap();
		assertEquals(View.VISIBLE, controller.getVisibility());
		player.get().findViewById(R.id.babymode).performClick();
		run(1100);
		assertEquals(View.GONE, view(R.id.video_player_controls).getVisibility());
		assertEquals(View.GONE, view(R.id.video_player_back_button).getVisibility());
		assertTrue(video.isPlaying());

		// leaving and coming back resumes the video where it was
		run(3000);
		player.pause();
		int saved = player.get().getSharedPreferences("videoPlayerActivity", 0).getInt(second.getPath(), 0);
		assertTrue(saved > 3000);
		player.resume();
		run(400);
		assertPlaying(second);
		// Resume must not start before the stored position.
		assertTrue(video.getCurrentPosition() >= saved);

		// with repeat on again, next plays the same video from its start
		player.get().findViewById(R.id.repeatmode).performClick();
		view(R.id.next).performClick();
		run(100);
		assertPlaying(second);
		// A position under 1 s shows that next, with repeat on, restarts the video rather than
		// resuming it.
		assertTrue(video.getCurrentPosition() < 1000);
	}

	@Test
	public void streamsUrls() throws Exception {
		String url = "http://homolog.hermes.example:4767/videos/1.mp4";
		app.activity.playStream(0, 0, 0, new String[] {url, "http://homolog.hermes.example:4767/videos/2.mp4"});
		open();

		assertTrue(video.isPlaying());
		assertEquals(url, controller.getVideoLocalPath());
		// without repeat, the video stops at its end
		run(20500);
		assertFalse(video.isPlaying());
		assertEquals(url, controller.getVideoLocalPath());
	}

	private void open() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
		video = (VideoViewFileDescriptor) player.get().findViewById(R.id.video_view);
		ViewGroup anchor = (ViewGroup) player.get().findViewById(R.id.video_player);
		// The controls are taken as the anchor's last child, so this lookup breaks if another view
		// is added after them.
		controller = (VideoControllerView) anchor.getChildAt(anchor.getChildCount() - 1);
		run(400);
	}

	private void tap() {
		View anchor = player.get().findViewById(R.id.video_player);
		anchor.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		run(1100);
	}

	private View view(int id) {
		return controller.getmRoot().findViewById(id);
	}

	private void seekTo(int perMille) {
		SeekBar bar = (SeekBar) view(R.id.mediacontroller_progress);
		// fromUser true makes the change count as a drag by the user.
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, perMille, true);
		// idle() runs pending work without moving the clock, so playback stays at the seek point
		// for the caption check.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void assertPlaying(File file) {
		assertEquals(file.getPath(), controller.getVideoLocalPath());
		assertTrue(video.isPlaying());
	}

	/** The last video event, to Hermes and to Kiwi, names this video of character 42. */
	private void assertEvent(String videoId) {
		List<HermesServer.Received> hermes = HermesServer.received("/api/event");
		String data = hermes.get(hermes.size() - 1).param("event_data");
		assertTrue(data, data.contains("\"characterId\":\"42\"") && data.contains("\"videoId\":\"" + videoId + "\""));
		String kiwi = null;
		// Keeps the last play_video broadcast, to match the last Hermes event.
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if ("play_video".equals(intent.getStringExtra("EVENT_NAME"))) {
				kiwi = intent.getStringExtra("PAYLOAD");
			}
		}
		assertTrue(kiwi, kiwi.contains("\"characterId\":\"42\"") && kiwi.contains("\"videoId\":\"" + videoId + "\""));
	}

	private void run(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		app.settle();
	}
}
