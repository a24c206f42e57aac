/*
 * Each test calls startLearnToDrawActivity on the launched app's activity with a lesson in JSON,
 * takes the intent that call started and builds LearnToDrawActivity from it with Robolectric. The
 * helpers then read views from that built activity, so open must run before any of them, since
 * screen and lesson are set only there. Step videos are checked by the URI the VideoView was
 * given. Video completion and preparation are fired by calling the listeners that Robolectric's
 * shadow recorded, each followed by run so that posted work on the main looper can finish.
 */
package com.drabeza.playkids.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.drabeza.playkids.AppStart;
import com.drabeza.playkids.R;
import com.drabeza.playkids.activities.LearnToDrawActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Unity's startLearnToDrawActivity opens the drawing lesson, step by step. */
@RunWith(RobolectricTestRunner.class)
public class LearnToDrawTest {

	private static final String CAT = "{\"title\":\"Cat\",\"note\":\"Now colour it in!\",\"frameCount\":3,"
			+ "\"path\":\"file:///sdcard/draw/cat/\",\"fileName\":\"cat_#STEP#.mp4\"}";

	private AppStart app;
	private ActivityController<LearnToDrawActivity> screen;
	private LearnToDrawActivity lesson;

	@Before
	public void setUp() {
		AppStart.freshProcess();
		app = AppStart.launch();
	}

	@Test
	public void showsTheStepsForwardAndBackwardWithTheNoteOnTheLast() {
		open(CAT);

		// The JSON title is "Cat", so this checks that the screen shows it in upper case.
		assertEquals("CAT", text(R.id.learn_to_draw_title));
		assertStep("01");
		// On the first step neither arrow shows until its video has played.
		assertEquals(View.INVISIBLE, view(R.id.learn_to_draw_backward).getVisibility());
		assertEquals(View.INVISIBLE, view(R.id.learn_to_draw_forward).getVisibility());

		// forward shows once the step's video has played
		completeVideo();
		assertEquals(View.VISIBLE, view(R.id.learn_to_draw_forward).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.learn_to_draw_forward_on).getVisibility());
		click(R.id.learn_to_draw_forward);
		assertStep("02");
		assertEquals(View.VISIBLE, view(R.id.learn_to_draw_backward).getVisibility());
		assertEquals(View.INVISIBLE, view(R.id.learn_to_draw_forward).getVisibility());
		// The note is GONE rather than INVISIBLE on steps before the last, so it takes no space.
		assertEquals(View.GONE, view(R.id.learn_to_draw_note).getVisibility());

		// the last step shows the note, and no forward even when its video has played
		completeVideo();
		click(R.id.learn_to_draw_forward);
		assertStep("03");
		assertEquals(View.VISIBLE, view(R.id.learn_to_draw_note).getVisibility());
		assertEquals("Now colour it in!", text(R.id.learn_to_draw_note));
		completeVideo();
		// Completing the last step's video must not bring forward back, as there is no next step.
		assertEquals(View.INVISIBLE, view(R.id.learn_to_draw_forward).getVisibility());

		// backward to the first step, where backward goes away; forward comes back for watched steps
		click(R.id.learn_to_draw_backward);
		assertStep("02");
		assertEquals(View.GONE, view(R.id.learn_to_draw_note).getVisibility());
		// Step 2's video was completed earlier, so forward shows at once without playing it again.
		assertEquals(View.VISIBLE, view(R.id.learn_to_draw_forward).getVisibility());
		click(R.id.learn_to_draw_backward);
		assertStep("01");
		assertEquals(View.INVISIBLE, view(R.id.learn_to_draw_backward).getVisibility());

		// the back button closes the lesson
		click(R.id.learn_to_draw_back);
		assertTrue(lesson.isFinishing());
	}

	@Test
	public void aStepVideoPreparedAfterTheScreenComesBackStarts() {
		open(CAT);
		// The screen is paused and resumed before the video reports prepared, so this checks a
		// prepare that arrives after the screen comes back.
		screen.pause().resume();
		VideoView video = (VideoView) view(R.id.learn_to_draw_video_view);
		shadowOf(video).getOnPreparedListener().onPrepared(null);
		run();
		assertTrue(video.isPlaying());
	}

	@Test
	public void closesOnInvalidInfoAndOpensNothingOnBlank() {
		// A frameCount of 0 and the JSON literal null each count as invalid lesson info.
		String[] invalid = {
				"{\"title\":\"Dog\",\"frameCount\":0,\"path\":\"p/\",\"fileName\":\"f#STEP#.mp4\"}",
				"null"};
		for (String json : invalid) {
			open(json);
			// Each open consumes the next started intent, so every pass of the loop checks the
			// lesson built from its own JSON.
			assertTrue(json, lesson.isFinishing());
		}

		// A blank string starts no activity at all, so no intent is waiting afterwards.
		app.activity.startLearnToDrawActivity(" ");
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	private void open(String json) {
		app.activity.startLearnToDrawActivity(json);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Fails here with a NullPointerException if the call started nothing.
		assertEquals(LearnToDrawActivity.class.getName(), intent.getComponent().getClassName());
		screen = Robolectric.buildActivity(LearnToDrawActivity.class, intent).setup();
		lesson = screen.get();
	}

	private void assertStep(String step) {
		VideoView video = (VideoView) view(R.id.learn_to_draw_video_view);
		assertEquals("file:///sdcard/draw/cat/cat_" + step + ".mp4", shadowOf(video).getVideoURIString());
	}

	private void completeVideo() {
		shadowOf((VideoView) view(R.id.learn_to_draw_video_view)).getOnCompletionListener().onCompletion(null);
		run();
	}

	private void click(int id) {
		// Checking first that the lesson is still open stops a click on a closed screen from
		// passing unnoticed.
		assertFalse(lesson.isFinishing());
		view(id).performClick();
		run();
	}

	/** Lets the arrows' animations and the pause after them end. */
	private void run() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		app.settle();
	}

	private View view(int id) {
		return lesson.findViewById(id);
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}
}
