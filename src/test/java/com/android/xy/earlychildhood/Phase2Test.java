/*
 * Checks the phase-2 arithmetic screens: the home list's routing, the add and minus drills with
 * their tally and coloured description, and the five-row screens within 100. start builds each
 * screen with its title string under the extra "from"; the screens show that title, and the same
 * class serves levels 5, 10 and 20, which differ only by that title. MinusActivity can be held as
 * an AddActivity, and MinusIn100Activity as an AddIn100Activity, so one set of field reads serves
 * both operations. Tests read public fields such as examText, answerText, num1 and num2 directly,
 * and advance the main looper's clock to let the tally finish.
 */
package com.android.xy.earlychildhood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.xy.earlychildhood.activity.phase2.HomePhase2Activity;
import com.android.xy.earlychildhood.activity.phase2.module.AddActivity;
import com.android.xy.earlychildhood.activity.phase2.module.AddIn100Activity;
import com.android.xy.earlychildhood.activity.phase2.module.KnowZeroActivity;
import com.android.xy.earlychildhood.activity.phase2.module.MinusActivity;
import com.android.xy.earlychildhood.activity.phase2.module.MinusIn100Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Phase2Test {

	/** J3: each row of the module list opens its screen, which shows the row's title. */
	@Test
	public void eachRowOpensItsModuleWithItsTitle() {
		HomePhase2Activity home = Robolectric.buildActivity(HomePhase2Activity.class).setup().get();
		RecyclerView list = home.findViewById(R.id.recycler_homepage);
		list.measure(0, 0);
		list.layout(0, 0, 1080, 1920);
		// Rows 1 to 6 alternate add and minus three times; those six rows reuse two classes, told
		// apart only by the title in their intent.
		Class<?>[] screens = {KnowZeroActivity.class, AddActivity.class, MinusActivity.class, AddActivity.class,
				MinusActivity.class, AddActivity.class, MinusActivity.class, AddIn100Activity.class, MinusIn100Activity.class};
		for (int row = 0; row < 9; row++) {
			View item = list.getChildAt(row);
			String title = ((TextView) item.findViewById(R.id.tv_item_homepage)).getText().toString();
			item.performClick();
			// The row's own intent is reused to build the screen, so its extras, and with them the
			// title, reach the new activity.
			Intent intent = shadowOf(home).getNextStartedActivity();
			assertEquals(screens[row].getName(), intent.getComponent().getClassName());
			Activity screen = Robolectric.buildActivity(screens[row].asSubclass(Activity.class), intent).setup().get();
			assertEquals(title, ((TextView) screen.findViewById(R.id.tv_mytitle)).getText().toString());
		}
	}

	/** J5, J6: each level keeps its problems within its range, and subtraction never goes negative. */
	@Test
	public void problemsStayWithinTheirLevelAndAnswersAreRight() {
		// Paired with ranges by index: the first three levels add, the last three subtract.
		int[] titles = {R.string.title_add_within_5, R.string.title_add_within_10, R.string.title_add_within_20,
				R.string.title_minus_within_5, R.string.title_minus_within_10, R.string.title_minus_within_20};
		int[] ranges = {5, 10, 20, 5, 10, 20};
		for (int level = 0; level < titles.length; level++) {
			boolean minus = level >= 3;
			AddActivity screen = start(minus ? MinusActivity.class : AddActivity.class, titles[level]);
			int largest = 0;
			for (int i = 0; i < 200; i++) {
				screen.findViewById(R.id.llyt_next).performClick();
				// The problem reads "a op b" with single spaces, so the split yields the operands
				// at 0 and 2 and the sign at 1.
				String[] exam = screen.examText.getText().toString().split(" ");
				int a = Integer.parseInt(exam[0]);
				int b = Integer.parseInt(exam[2]);
				assertEquals(minus ? "-" : "+", exam[1]);
				// For addition the sum must stay within the range; for subtraction the minuend
				// must, and b must not exceed a, so the answer is never negative.
				int whole = minus ? a : a + b;
				assertTrue(whole + " within " + ranges[level], whole <= ranges[level] && (!minus || b <= a));
				largest = Math.max(largest, whole);

				// Tapping the answer image must reveal the answer text with the right value for
				// this problem.
				screen.answerImage.performClick();
				assertEquals(View.VISIBLE, screen.answerText.getVisibility());
				assertEquals(String.valueOf(minus ? a - b : a + b), screen.answerText.getText().toString());
			}
			// Over 200 draws the largest value must exceed half the range, so level 20 must reach
			// at least 11 and level 5 at least 3; this catches a generator stuck on small numbers.
			assertTrue("level " + ranges[level] + " reached " + largest, largest > ranges[level] / 2);
		}
	}

	/** J5: "next" is refused while the tally runs; then the coloured description shows and "next" works. */
	@Test
	public void nextIsRefusedWhileAnsweringThenTheDescriptionShows() {
		AddActivity screen = start(AddActivity.class, R.string.title_add_within_10);
		// Setting the operands directly before the answer tap fixes the tally at 3 and 2.
		screen.num1 = 3;
		screen.num2 = 2;
		screen.findViewById(R.id.llyt_answer).performClick();
		String problem = screen.examText.getText().toString();
		// While the tally runs, next must only show the answering alert and leave the problem text
		// as it was.
		screen.findViewById(R.id.llyt_next).performClick();
		assertEquals(screen.getString(R.string.toast_answering),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(problem, screen.examText.getText().toString());

		// Ten seconds of looper time is enough for the tally to finish and the description to
		// appear.
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		// One bar-and-space pair per unit: three for num1 = 3 and two for num2 = 2.
		assertEquals("|　|　|　", screen.number2Text.getText().toString());
		assertEquals("|　|　", screen.number4Text.getText().toString());
		assertEquals(View.VISIBLE, screen.descText.getVisibility());
		assertEquals("[blue=blue, red=red]", colouredWords(screen).toString());

		screen.findViewById(R.id.llyt_next).performClick();
		// Next hides the description and clears the tally rows before the new problem.
		assertEquals(View.INVISIBLE, screen.descText.getVisibility());
		assertEquals("", screen.number2Text.getText().toString());
	}

	/** J5: in Chinese the coloured ranges cover the Chinese words; a zero side colours only the other. */
	@Test
	@Config(qualifiers = "zh")
	public void descriptionColoursTheChineseWords() {
		AddActivity screen = start(AddActivity.class, R.string.title_add_within_20);
		screen.num1 = 2;
		// With both sides non-zero, the description has one blue and one red coloured range.
		screen.num2 = 1;
		screen.findViewById(R.id.llyt_answer).performClick();
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		assertEquals("[blue=蓝色竖线, red=红色竖线]", colouredWords(screen).toString());

		// Clears the previous round before setting new operands.
		screen.findViewById(R.id.llyt_next).performClick();
		// With num1 = 0 only the red range remains, which shows that red belongs to num2's side
		// and blue to num1's.
		screen.num1 = 0;
		screen.num2 = 2;
		screen.findViewById(R.id.llyt_answer).performClick();
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		assertEquals("[red=红色竖线]", colouredWords(screen).toString());
	}

	/** J7, J8: five rows, each answer revealed on its own; "next" draws a new set and hides the answers. */
	@Test
	public void rowsWithin100RevealTheirOwnAnswers() {
		// Both classes go through the same checks; the minus flag picks the sign and the rule to
		// test.
		for (Class<? extends AddIn100Activity> type : List.of(AddIn100Activity.class, MinusIn100Activity.class)) {
			boolean minus = type == MinusIn100Activity.class;
			AddIn100Activity screen = start(type, minus ? R.string.title_minus_within_100 : R.string.title_add_within_100);
			TextView[] exams = {screen.examText1, screen.examText2, screen.examText3, screen.examText4, screen.examText5};
			TextView[] answers = {screen.answerText1, screen.answerText2, screen.answerText3, screen.answerText4, screen.answerText5};
			int[] icons = {R.id.iv_answer1, R.id.iv_answer2, R.id.iv_answer3, R.id.iv_answer4, R.id.iv_answer5};
			for (int round = 0; round < 50; round++) {
				// Each round draws five new problems and must hide all five answers.
				screen.findViewById(R.id.llyt_next).performClick();
				for (int row = 0; row < 5; row++) {
					assertEquals(View.INVISIBLE, answers[row].getVisibility());
					String[] exam = exams[row].getText().toString().split(" ");
					int a = Integer.parseInt(exam[0]);
					int b = Integer.parseInt(exam[2]);
					assertEquals(minus ? "-" : "+", exam[1]);
					// Subtraction needs b not above a and a within 100; addition needs the sum
					// within 100.
					assertTrue(exams[row].getText().toString(), minus ? b <= a && a <= 100 : a + b <= 100);

					screen.findViewById(icons[row]).performClick();
					assertEquals(View.VISIBLE, answers[row].getVisibility());
					assertEquals(String.valueOf(minus ? a - b : a + b), answers[row].getText().toString());
					// Revealing one row must leave the next row hidden, so each icon controls only
					// its own answer.
					if (row < 4) {
						assertEquals(View.INVISIBLE, answers[row + 1].getVisibility());
					}
				}
			}
		}
	}

	/**
	 * The cast is unchecked because buildActivity's result is typed by the class argument, while
	 * callers want the screen as its base class.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> T start(Class<? extends T> type, int title) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type)
				.putExtra("from", RuntimeEnvironment.getApplication().getString(title));
		return (T) Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Walks the description's ForegroundColorSpans in the order getSpans returns them; a span in
	 * color_blue is labelled blue and any other colour red, and the covered text is trimmed of
	 * spaces.
	 */
	private static List<String> colouredWords(AddActivity screen) {
		Spanned text = (Spanned) screen.descText.getText();
		int blue = screen.getResources().getColor(R.color.color_blue);
		List<String> words = new ArrayList<>();
		for (ForegroundColorSpan span : text.getSpans(0, text.length(), ForegroundColorSpan.class)) {
			words.add((span.getForegroundColor() == blue ? "blue=" : "red=")
					+ text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().trim());
		}
		return words;
	}
}
