import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import processing.core.PApplet;
import processing.event.KeyEvent;

/**
 * Plays the sketch as main starts it, under the display that the test command gives, with keys
 * given the way the window gives them.
 */
class bladerunnertest_minim_sound_200514aTest
{
	static
	class Sketch
	extends bladerunnertest_minim_sound_200514a
	{
		volatile boolean exitActualCalled = false;

		// Records the end of the sketch instead of ending the test's JVM.
		public
		void exitActual()
		{
			exitActualCalled = true;
		}
	}

	List<Sketch> sketches = new ArrayList<>();

	Sketch start() throws InterruptedException
	{
		Sketch sketch = new Sketch();
		sketch.millisPerChar = 1;
		sketch.millisPerImagePixel = 1;
		sketch.millisToStartNewPage = 10;
		sketches.add(sketch);
		PApplet.runSketch(new String[] { "--present", "--window-color=#000000", "--stop-color=#cccccc", "bladerunnertest_minim_sound_200514a" }, sketch);
		await(() -> sketch.currentPage != null && sketch.questionAnimationFinished);
		return sketch;
	}

	@AfterEach
	void stopSketches() throws InterruptedException
	{
		for (Sketch sketch : sketches) {
			sketch.exit();
			await(() -> sketch.exitActualCalled);
		}
	}

	static void await(BooleanSupplier condition) throws InterruptedException
	{
		long deadline = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < deadline, "timed out");
			Thread.sleep(5);
		}
	}

	/**
	 * Gives each key released as the window does: a letter with its upper-case code, ENTER as '\n'
	 * with 10, BACKSPACE as '\b' with 8, a digit with its own code. Waits until they are handled, or
	 * until the sketch ends, as it then draws no more frames.
	 */
	static void type(Sketch sketch, String keys) throws InterruptedException
	{
		for (char key : keys.toCharArray()) {
			sketch.postEvent(new KeyEvent(null, System.currentTimeMillis(), KeyEvent.RELEASE, 0, key, Character.toUpperCase(key)));
		}
		int frame = sketch.frameCount;
		await(() -> sketch.frameCount > frame + 1 || sketch.exitActualCalled);
	}

	/** ENTER, then waits until the next page takes keys. */
	static void enter(Sketch sketch) throws InterruptedException
	{
		Object page = sketch.currentPage;
		type(sketch, "\n");
		await(() -> sketch.currentPage != page && sketch.questionAnimationFinished);
	}

	/** Starts a sketch and gives a name, so that it shows the terms. */
	Sketch startTerms() throws InterruptedException
	{
		Sketch sketch = start();
		type(sketch, "Rachael");
		enter(sketch);
		return sketch;
	}

	Sketch startQuestions() throws InterruptedException
	{
		Sketch sketch = startTerms();
		type(sketch, "y");
		enter(sketch);
		return sketch;
	}

	static void answer(Sketch sketch, String answers) throws InterruptedException
	{
		for (char answer : answers.toCharArray()) {
			type(sketch, "" + answer);
			enter(sketch);
		}
	}

	@Test
	void startShowsTheNamePageWithSevenOfTheTwentyQuestions() throws InterruptedException
	{
		Sketch sketch = start();
		assertEquals("name", sketch.currentPage.category);
		for (Object loaded : new Object[] { sketch.font, sketch.textBeep, sketch.officeAtmo, sketch.failSound, sketch.scanSound, sketch.confirmSound, sketch.foregroundLeftImage }) {
			assertNotNull(loaded);
		}
		List<String> categories = new ArrayList<>();
		sketch.pages.forEach(page -> categories.add(page.category));
		assertEquals(List.of("welcome", "question", "question", "question", "question", "question", "question", "question", "evaluation", "credits"), categories);
	}

	@Test
	void nameTakesLettersAndSpaceUpToThirtyAndGreetsThePlayer() throws InterruptedException
	{
		Sketch sketch = start();
		type(sketch, "\n");
		assertFalse(sketch.waitingForNewPage);
		type(sketch, "abcdefghijklmnopqrstuvwxyz abcd");
		assertEquals("abcdefghijklmnopqrstuvwxyz abc", sketch.inputText);
		type(sketch, "\b".repeat(30) + "Rick Deckardx\b1");
		assertEquals("Rick Deckard", sketch.inputText);
		enter(sketch);
		assertEquals("welcome", sketch.currentPage.category);
		assertTrue(sketch.currentPage.mainText.startsWith("Welcome Rick Deckard;\n"));
	}

	@Test
	void termsTakeYesAndLeadToTheFirstQuestion() throws InterruptedException
	{
		Sketch sketch = startTerms();
		type(sketch, "zy");
		assertEquals("y", sketch.inputText);
		enter(sketch);
		assertEquals("y", sketch.removedPages.get(1).answer);
		assertEquals("question", sketch.currentPage.category);
	}

	@Test
	void eachAnsweredQuestionIsKeptInOrderWithItsAnswerAndTime() throws InterruptedException
	{
		Sketch sketch = startTerms();
		type(sketch, "y");
		// A question's page starts after the millis read before the ENTER that shows it, and ends
		// before the millis read once the page after it shows.
		int pageStartedAfter = sketch.millis();
		enter(sketch);
		String answers = "hahahha";
		List<Object> shown = new ArrayList<>();
		List<Integer> bounds = new ArrayList<>();
		for (char answer : answers.toCharArray()) {
			shown.add(sketch.currentPage);
			type(sketch, "" + answer);
			int nextPageStartedAfter = sketch.millis();
			enter(sketch);
			bounds.add(sketch.millis() - pageStartedAfter);
			pageStartedAfter = nextPageStartedAfter;
		}
		assertEquals("evaluation", sketch.currentPage.category);
		assertEquals(shown, List.copyOf(sketch.removedPages.subList(2, 9)));
		for (int i = 0; i < 7; i++) {
			var page = sketch.removedPages.get(2 + i);
			assertEquals("" + answers.charAt(i), page.answer);
			assertTrue(page.timeRequired > sketch.millisToStartNewPage && page.timeRequired <= bounds.get(i), page.timeRequired + " ms");
		}
	}

	@Test
	void evaluationPassesWithAtMostOneMistake() throws InterruptedException
	{
		Sketch passed = startQuestions();
		// ENTER twice before the next page shows counts the answer once.
		Object first = passed.currentPage;
		type(passed, "h\n\n");
		await(() -> passed.currentPage != first && passed.questionAnimationFinished);
		answer(passed, "hhhhha");
		assertTrue(passed.currentPage.mainText.contains("6 out of 7 queries"));
		assertTrue(passed.currentPage.mainText.contains("You are therefore admitted"));

		Sketch failed = startQuestions();
		answer(failed, "hahhhha");
		assertTrue(failed.currentPage.mainText.contains("5 out of 7 queries"));
		assertTrue(failed.currentPage.mainText.contains("Your abilities are not sufficient"));
		assertTrue(failed.currentPage.mainText.contains("\"retired\" 2\ninnocent people"));
	}

	@Test
	void fastestThenSlowestAnswerComeBeforeTheCredits() throws InterruptedException
	{
		Sketch sketch = startQuestions();
		answer(sketch, "hhhhhhh");
		// Each page's time depends on the frames drawn, so the shown pages are checked against the
		// recorded times.
		var questions = List.copyOf(sketch.removedPages.subList(2, 9));
		var times = questions.stream().mapToInt(page -> page.timeRequired).summaryStatistics();
		assertTrue(times.getMin() < times.getMax());
		type(sketch, "c");
		enter(sketch);
		assertEquals("evaluation_fast", sketch.currentPage.category);
		assertTrue(sketch.currentPage.mainText.startsWith("SHORTEST TIME TO ANSWER: " + (times.getMin() - 7000) + "ms\n"));
		assertEquals(times.getMin(), timeRequiredFor(questions, sketch.currentPage.imageURL));
		type(sketch, "c");
		enter(sketch);
		assertEquals("evaluation_slow", sketch.currentPage.category);
		assertTrue(sketch.currentPage.mainText.startsWith("LONGEST TIME TO ANSWER: " + (times.getMax() - 7000) + "ms\n"));
		assertEquals(times.getMax(), timeRequiredFor(questions, sketch.currentPage.imageURL));
		type(sketch, "c");
		enter(sketch);
		assertEquals("credits", sketch.currentPage.category);
	}

	static int timeRequiredFor(List<bladerunnertest_minim_sound_200514a.Page> questions, String imageURL)
	{
		return questions.stream().filter(page -> page.imageURL.equals(imageURL)).findFirst().get().timeRequired;
	}

	@Test
	void qOnAnEvaluationPageAndEnterOnTheCreditsEndTheSketch() throws InterruptedException
	{
		Sketch onEvaluation = startQuestions();
		answer(onEvaluation, "hhhhhhh");
		type(onEvaluation, "q");
		await(() -> onEvaluation.exitActualCalled);

		Sketch onCredits = startQuestions();
		answer(onCredits, "hhhhhhh");
		answer(onCredits, "ccc");
		assertFalse(onCredits.exitActualCalled);
		type(onCredits, "\n");
		await(() -> onCredits.exitActualCalled);
	}
}
