/*
 * A Processing sketch that runs a timed picture quiz with typewriter-style text, sounds and a
 * scanline screen effect. setup builds a queue of pages, trims it to a random subset of questions
 * and opens the first page. Each frame then reveals the page image row by row, types out the main
 * text, then the question, and then shows the player's input. keyReleased filters keys by page
 * category, and ENTER stores the answer and arms a one-second timer after which the next page is
 * taken from the front of the queue. When the evaluation page opens, the answers are scored and
 * two extra pages, built from the fastest and slowest answers, are inserted before the credits.
 */
import ddf.minim.AudioPlayer;
import ddf.minim.Minim;

import java.util.ArrayList;

import processing.core.PApplet;
import processing.core.PFont;
import processing.core.PImage;

/**
 * Blade Runner Evaluation
 * role-playing questionnaire
 *
 * A test to be a Blade Runner for the LA Police Department. Evaluates the ability to recognize humans in a fictional future world where an advanced breed of humanoid robots is circulating, called Replicants.
 */

public
class bladerunnertest_minim_sound_200514a
extends PApplet
{
//:: Global variables
//:: — start configuration

	boolean debugModeOn = true;

	/**
	 * backgroundColor also fills the rectangle that hides the unrevealed part of an image and
	 * tints the scanlines, so those blend into the backdrop.
	 */
	int backgroundColor = color(0, 20, 0);
	int textColor = color(0, 255, 0);
	int questionColor = color(255, 63, 0);
	int marginLeft = 152;
	/**
	 * Both margins are equal, so in the 720-pixel window the text and question boxes are 720 - 152
	 * - 152 = 416 pixels wide.
	 */
	int marginRight = marginLeft;
	int marginTop = 84;
	int marginBottom = 64;
	int gutterHeight = 20;
	/**
	 * Typing speed of both the main text and the question: a 40-character string takes 40 × 75 =
	 * 3000 ms to appear.
	 */
	int millisPerChar = 75;
	int millisPerBeep = 75;
	/**
	 * The image is revealed one pixel row per 15 ms, so an image resized to a height of 300 takes
	 * 4500 ms to uncover.
	 */
	int millisPerImagePixel = 15;
	int millisPerCursorBlink = 250;
	int millisToStartNewPage = 1000;
	int millisPerScanSound = 1000;
	int scanlineWeight = 1;
	int scanlineDistance = 2;
	int scanlineAlpha = 159;
	/**
	 * random(1) exceeds 0.98 on about 2% of frames, and on those frames the scanlines shift by
	 * half their spacing to make a flicker.
	 */
	float scanlineFlickerProbability = 0.98f;

	String fontURL = "OCRAStd.otf";
	int fontSize = 16;

	Minim minim;
	String textBeepURL = "Blip_Select163.wav";
	String ambientSoundURL = "RT_office, heater tone 2.mp3";
	String scanSoundURL = "scansound.wav";
	String failSoundURL = "failsound.wav";
	String confirmSoundURL = "confirmsound.wav";

	String foregroundLeftURL = "tv_screen4_720.png";
	String foregroundRightURL = "tv_screen4_right.png";
	String foregroundTopURL = "tv_screen4_top.png";
	String foregroundBottomURL = "tv_screen4_bottom.png";
	PImage foregroundLeftImage, foregroundRightImage, foregroundTopImage, foregroundBottomImage, currentImage;
	String currentImageURL = "";

	String textCursor = " |";
	String textDivider = "";
	String inputText = "";
	/**
	 * inputCursor is only ever set to inputCursor1 or inputCursor2, so changeInputCursor can tell
	 * the two blink states apart by reference.
	 */
	String inputCursor = "_";
	String inputCursor1 = "_";
	String inputCursor2 = " ";
	String textEntrySign = "> ";
	String positiveEvaluationText = "";
	String negativeEvaluationText = "";

	/**
	 * The result is positive when the number of wrong answers is at most this value, so with one
	 * allowed mistake 6 of 7 passes and 5 of 7 fails.
	 */
	int maxMistakes = 1;

	/**
	 * createPages adds 20 question pages, and reduceQuestions removes this many at random, leaving
	 * 7 questions per run.
	 */
	int reduceQuestionsAmount = 13;

	/**
	 * pages is a queue consumed from index 0; removedPages keeps each answered page in the order
	 * it was saved and is what createEvaluation scores.
	 */
	ArrayList<Page> pages = new ArrayList<>();
	ArrayList<Page> removedPages = new ArrayList<>();

	PFont font;
	/**
	 * Only questionBoxHeight gets a value here; every other box coordinate is computed in setup
	 * from the window size.
	 */
	int textBoxX, textBoxY, textBoxWidth, textBoxHeight, questionBoxX, questionBoxY, questionBoxWidth, questionBoxHeight = 110;
	AudioPlayer textBeep, officeAtmo, failSound, scanSound, confirmSound;

	/**
	 * All of these are millis() timestamps; each animation measures its progress as millis() minus
	 * its start time.
	 */
	int imageStartTime, textStartTime, questionStartTime, inputStartTime, startNewPageTime, timeOfLastBeep, timeOfLastScanSound, timeOfLastCursorChange;

	boolean
	textAnimationFinished = false,
	imageAnimationFinished = false,
	questionAnimationFinished = false,
	waitingForNewPage = false;

	/**
	 * Never changed, so startNewPage always takes and removes the first page of the queue.
	 */
	int currentPageID = 0;
	Page currentPage;

	String
	name = "",
	eyeColor = "";

	/**
	 * These markers are passed to String.replaceAll as regular expressions; they contain no regex
	 * metacharacters, so they match literally.
	 */
	String namePlaceholder = "§name§";
	String evaluationPlaceholder = "§evaluationPlaceholder§";
	String correctAnswersPlaceholder = "§correctAnswers§";
	String totalQuestionsPlaceholder = "§totalQuestions§";
	String incorrectAnswersPlaceholder = "§incorrectAnswers§";

	int lastPing;

//::: Setup & draw

	public
	void setup()
	{
		lastPing = millis();

		// Pages must exist before startNewPage below, which reads the first one.
		createPages();

		background(0);
		noStroke();

		font = createFont(fontURL, fontSize, true);
		textFont(font);
		textSize(fontSize);

		textBoxX = marginLeft;
		textBoxY = marginTop;
		// textBoxWidth is also the width every page image is resized to in startNewPage, which is
		// why startNewPage is only called after this.
		textBoxWidth = width - marginLeft - marginRight;
		textBoxHeight = height - marginTop - marginBottom;

		questionBoxX = marginLeft;
		// The question box is anchored to the bottom margin: 720 - 64 - 110 = 546.
		questionBoxY = height - marginBottom - questionBoxHeight;
		questionBoxWidth = width - marginLeft - marginRight;

		minim = new Minim(this);
		textBeep = minim.loadFile(textBeepURL);
		textBeep.setVolume( 0.0125f );

		officeAtmo = minim.loadFile(ambientSoundURL);
		// The ambient track loops for the whole run; the other players are rewound and replayed on
		// demand.
		officeAtmo.loop();

		failSound = minim.loadFile(failSoundURL);
		failSound.setVolume( 0.075f );

		scanSound = minim.loadFile(scanSoundURL);
		scanSound.setVolume( 0.0125f );

		confirmSound = minim.loadFile(confirmSoundURL);
		confirmSound.setVolume( 0.025f );

		// Only this foreground image is loaded, and drawForeground draws only this one.
		foregroundLeftImage = loadImage(foregroundLeftURL);
		startNewPage();
	}

	public
	void draw()
	{
		// Clearing each frame lets the animations redraw their partial state from scratch every
		// time.
		background(backgroundColor);
		displayScreen();
	}

	public
	void displayScreen()
	{
		// Draw order matters: content first, then the scanlines over it, then the foreground frame
		// on top of everything; the page switch check runs last so it never interrupts a
		// half-drawn frame.
		changeInputCursor();
		displayImage();
		displayText();
		displayQuestion();
		overlayScanlines();
		drawForeground();

		checkForStartNewPage();
	}

	public
	void drawForeground()
	{
		image(foregroundLeftImage, 0, 0);
	}

	public
	void displayImage()
	{
		// During the reveal the full image is drawn, then a background-coloured rectangle covers
		// the part not yet reached and a bright line marks the edge.
		if (!imageAnimationFinished) {
			image(currentImage, marginLeft, marginTop);

			fill(backgroundColor);
			int elapsedMillis = millis() - imageStartTime;
			// For example, 1500 ms after the page started, 1500 / 15 = 100 rows are visible.
			int imageHeight = elapsedMillis / millisPerImagePixel;
			if (imageHeight < currentImage.height) {
				// The scan sound restarts at most once per millisPerScanSound while rows are still
				// being revealed.
				if (millis() - timeOfLastScanSound > millisPerScanSound) {
					scanSound.rewind();
					scanSound.play();
					timeOfLastScanSound = millis();
				}
				// draws rectangle from image animation finish point to end of image area
				rect(marginLeft, marginTop + imageHeight, textBoxWidth, currentImage.height - imageHeight);
				stroke(textColor);
				strokeWeight(scanlineWeight);
				line(marginLeft, marginTop + imageHeight, marginLeft + textBoxWidth, marginTop + imageHeight);
				noStroke();
			} else {
				// Once the reveal passes the image height, the sound is stopped and the flag lets
				// later frames take the plain-draw branch.
				scanSound.pause();
				finishImageAnimation();
			}
		} else {
			// Pages without an image are marked finished in startNewPage, and this check keeps a
			// previous page's image from being drawn on them.
			if (currentImageURL.length() > 0) {
				image(currentImage, marginLeft, marginTop);
			}
		}
	}

	public
	void displayText()
	{
		int imageHeight = 0;
		String text = currentPage.mainText;
		if (currentImageURL.length() > 0) {
			// Text starts below the image plus the gutter, so it never overlaps the picture; it
			// types at the same time as the image is revealed.
			imageHeight = currentImage.height;
		}
		int elapsedMillis = millis() - textStartTime;
		int elapsedMillisSinceLastBeep = millis() - timeOfLastBeep;

		// Beeps recur every millisPerBeep while typing; timeOfLastBeep is shared with the question
		// so the two never beep at a faster rate.
		if (!textAnimationFinished && elapsedMillisSinceLastBeep > millisPerBeep) {
			textBeep.rewind();
			textBeep.play();
			timeOfLastBeep = millis();
		}

		fill(textColor);
		text(shortenTextByTime(text, elapsedMillis, millisPerChar), textBoxX, textBoxY + imageHeight + gutterHeight, textBoxWidth, textBoxHeight);
		// The strict comparison ends the animation one character-time after the last character:
		// for 100 characters, at 7575 ms.
		if (elapsedMillis / millisPerChar > text.length() && !textAnimationFinished) {
			finishTextAnimation();
		}
	}

	public
	void displayQuestion()
	{
		String text = currentPage.questionText + textDivider;
		int elapsedMillis = millis() - questionStartTime;
		int elapsedMillisSinceLastBeep = millis() - timeOfLastBeep;

		// The question only appears once the main text has finished, and its timer starts then
		// because finishTextAnimation sets questionStartTime.
		if (textAnimationFinished) {
			if (!questionAnimationFinished) {
				if (!questionAnimationFinished && elapsedMillisSinceLastBeep > millisPerBeep) {
					textBeep.rewind();
					textBeep.play();
					timeOfLastBeep = millis();
				}

				fill(questionColor);
				text(shortenTextByTime(text, elapsedMillis, millisPerChar), questionBoxX, questionBoxY, questionBoxWidth, questionBoxHeight);
				if (elapsedMillis / millisPerChar > text.length()) {
					finishQuestionAnimation();
				}
			} else {
				// After typing completes the question stays on screen with a blank line, the entry
				// sign, the typed input and the blinking cursor.
				String questionAndInputText = text + "\n\n" + textEntrySign + inputText + inputCursor;
				fill(questionColor);
				text(questionAndInputText, questionBoxX, questionBoxY, questionBoxWidth, questionBoxHeight);
			}
		}
	}

	public
	void overlayScanlines()
	{
		int lineStartIndex = 0;
		// On a flicker frame the lines start at row 2 / 2 = 1 instead of row 0.
		if (random(1) > scanlineFlickerProbability) {
			lineStartIndex = scanlineDistance / 2;
		}

		stroke(backgroundColor, scanlineAlpha);
		strokeWeight(scanlineWeight);
		// With a spacing of 2, every other row is darkened: 360 lines across a 720-pixel window.
		for (int i = lineStartIndex; i < height; i+=scanlineDistance) {
			line(0, i, width, i);
		}
		noStroke();
	}


	public
	String shortenTextByTime(String text, int elapsedTime, int timePerChar)
	{
		// No time elapsed, or a negative time, shows nothing; timePerChar must be non-zero. For
		// example 300 ms at 75 ms per char gives the first 4 characters plus textCursor, and once
		// the count reaches the full length the text is returned without the cursor.
		if (elapsedTime > 0) {
			int textLength = elapsedTime / timePerChar;
			if (textLength < text.length()) {
				return text.substring(0, textLength) + textCursor;
			} else {
				return text;
			}
		} else {
			return "";
		}
	}

	public
	void keyReleased()
	{
		//::: CHECK QUEST CATEGORY
		if (questionAnimationFinished) {

			// Input is accepted only once the question has finished typing. Categories are
			// compared by reference, which works because every page stores one of the shared Page
			// constants.
			if (currentPage.category == Page.NAME) {
				if ( 
				inputText.length() < currentPage.maxCharacters && (
					keyCode == 65 || //ascii A
					keyCode == 66 || //ascii B
					keyCode == 67 || //ascii C
					keyCode == 68 || //ascii D
					keyCode == 69 || //ascii E
					keyCode == 70 || //ascii F
					keyCode == 71 || //ascii G
					keyCode == 72 || //ascii H
					keyCode == 73 || //ascii I
					keyCode == 74 || //ascii J
					keyCode == 75 || //ascii K
					keyCode == 76 || //ascii L
					keyCode == 77 || //ascii M
					keyCode == 78 || //ascii N
					keyCode == 79 || //ascii O
					keyCode == 80 || //ascii P
					keyCode == 81 || //ascii Q
					keyCode == 82 || //ascii R
					keyCode == 83 || //ascii S
					keyCode == 84 || //ascii T
					keyCode == 85 || //ascii U
					keyCode == 86 || //ascii V
					keyCode == 87 || //ascii W
					keyCode == 88 || //ascii X
					keyCode == 89 || //ascii Y
					keyCode == 90 || //ascii Z
					key == 97 || //ascii a
					key == 98 || //ascii b
					key == 99 || //ascii c
					key == 100 || //ascii d
					key == 101 || //ascii e
					key == 102 || //ascii f
					key == 103 || //ascii g
					key == 104 || //ascii h
					key == 105 || //ascii i
					key == 106 || //ascii j
					key == 107 || //ascii k
					key == 108 || //ascii l
					key == 109 || //ascii m
					key == 110 || //ascii n
					key == 111 || //ascii o
					key == 112 || //ascii p
					key == 113 || //ascii q
					key == 114 || //ascii r
					key == 115 || //ascii s
					key == 116 || //ascii t
					key == 117 || //ascii u
					key == 118 || //ascii v
					key == 119 || //ascii w
					key == 120 || //ascii x
					key == 121 || //ascii y
					key == 122 || //ascii z
					keyCode == 32 //space
				) ) {
					// The filter checks keyCode for A to Z and space, and key for a to z. The character
					// appended is key. Input stops growing at maxCharacters.
					inputText += key;
					// Every accepted keystroke beeps, giving audible feedback for typing.
					textBeep.rewind();
					textBeep.play();
				} else if (key == ENTER && inputText.length() > 0) {
					saveInput();
					confirmSound.rewind();
					confirmSound.play();
				} else if (key == BACKSPACE) {
					// Backspace on empty input changes nothing but still beeps.
					if (inputText.length() > 0) {
						inputText = inputText.substring( 0, inputText.length() - 1 );
					}
					textBeep.rewind();
					textBeep.play();
				} else {
					failSound.rewind();
					failSound.play();
				}
			} else if (currentPage.category == Page.WELCOME) {
				if (
					inputText.length () < currentPage.maxCharacters && (
						keyCode == 89 ||
						keyCode == 121 ||
						keyCode == 90 ||
						keyCode == 122)
				) {
					// A literal 'y' is stored whichever accepted key was released; with
					// maxCharacters 1 the answer is at most one character.
					inputText += 'y';
					textBeep.rewind();
					textBeep.play();
				} else if (key == ENTER && inputText.length() > 0) {
					saveInput();
					confirmSound.rewind();
					confirmSound.play();
				} else {
					failSound.rewind();
					failSound.play();
				}
			} else if (currentPage.category == Page.QUESTION) {
				// Question pages accept only a/A or h/H, one character, and the released key
				// itself is stored so scoring can compare its case-insensitive forms.
				if (
					inputText.length() < currentPage.maxCharacters && (
						key == 97 || 
						keyCode == 65 || 
						key == 104 || 
						keyCode == 72)
				) {
					inputText += key;
					textBeep.rewind();
					textBeep.play();
				} else if (key == ENTER && inputText.length() > 0) {
					saveInput();
					confirmSound.rewind();
					confirmSound.play();
				} else if (key == BACKSPACE) {
					if (inputText.length() > 0) {
						inputText = inputText.substring( 0, inputText.length() - 1 );
					}
					textBeep.rewind();
					textBeep.play();
				} else {
					failSound.rewind();
					failSound.play();
				}
			} else if (currentPage.category == Page.EVALUATION || currentPage.category == Page.EVALUATION_FAST || currentPage.category == Page.EVALUATION_SLOW) {
				// Q quits only while the input is still shorter than maxCharacters: with
				// maxCharacters 1, after typing c a later q falls through to the fail sound.
				if (inputText.length() < currentPage.maxCharacters && (key == 113 || keyCode == 81)) { // Q
					exit();
				}

				if (inputText.length() < currentPage.maxCharacters && (key == 99 || keyCode == 67)) { // C
					inputText += key;
					textBeep.rewind();
					textBeep.play();
				} else if (key == ENTER && inputText.length() > 0) {
					saveInput();
					confirmSound.rewind();
					confirmSound.play();
				} else if (key == BACKSPACE) {
					if (inputText.length() > 0) {
						inputText = inputText.substring( 0, inputText.length() - 1 );
					}
					textBeep.rewind();
					textBeep.play();
				} else {
					failSound.rewind();
					failSound.play();
				}
			} else if (currentPage.category == Page.CREDITS) {
				// On the credits page only ENTER does anything; every other key is silently
				// ignored.
				if (key == ENTER) {
					exit();
				}
			}
		}
	}

	public void saveInput () {
		// A page is saved once: another ENTER while the next page is pending saves nothing.
		if (waitingForNewPage) {
			return;
		}
		currentPage.setAnswer(inputText);
		// Pages are recorded in answer order; the evaluation page itself is never in this list
		// when it is scored, because scoring happens when it opens.
		removedPages.add(currentPage);

		// A name answer is applied to the welcome text right away, while the welcome page is still
		// waiting in the queue.
		if (currentPage.category == Page.NAME) {
			saveName();
		} else if (currentPage.category == Page.EYE_COLOR) {
			saveEyeColor();
		}

		// The page does not switch here; checkForStartNewPage does it once millisToStartNewPage
		// has passed, and meanwhile the cursor is hidden.
		waitingForNewPage = true;
		startNewPageTime = millis();
	}

	public void saveName () {
		name = currentPage.answer;

		for (int i = 0; i < pages.size (); i++) {
			Page page = pages.get(i);
			if (page.category == Page.WELCOME) {
				// The name is filtered to letters and spaces by keyReleased, so it inserts into
				// the regex replacement as plain text.
				page.mainText = page.mainText.replaceAll(namePlaceholder, name);
			}
		}
	}

	public void saveEyeColor () {
		eyeColor = currentPage.answer;
	}

	public void checkForStartNewPage () {
		if (waitingForNewPage) {
			// Called every frame from displayScreen; the strict comparison switches on the first
			// frame more than 1000 ms after ENTER.
			if (millis () - startNewPageTime > millisToStartNewPage) {
				startNewPage();
			}
		}
	}

	/**
	 * Runs when the evaluation page becomes current, so pages then holds only the credits page and
	 * removedPages holds every earlier answered page.
	 */
	public void createEvaluation () {
		int totalQuestions = 0;
		int correctAnswers = 0;
		int incorrectAnswers = 0;
		Page fastestPage = null;
		Page slowestPage = null;

		for (int i = 0; i < removedPages.size (); i++) {

			Page page = removedPages.get(i);
			if (page.category == Page.QUESTION) {
				totalQuestions += 1;

				if (fastestPage == null) {
					fastestPage = page;
				} else {
					// Strict comparisons mean that on a tie the earlier answered question stays
					// fastest or slowest.
					if (page.timeRequired < fastestPage.timeRequired) {
						fastestPage = page;
					}
				}
				if (slowestPage == null) {
					slowestPage = page;
				} else {
					if (page.timeRequired > slowestPage.timeRequired) {
						slowestPage = page;
					}
				}
				if (page.checkIfAnsweredCorrectly()) {
					correctAnswers += 1;
				}
			}
		}

		incorrectAnswers = totalQuestions - correctAnswers;

		// Example: 7 questions and 6 correct gives 1 mistake, at most maxMistakes, so the positive
		// text is used; 5 correct gives 2 and the negative text with 2 filled in.
		if ((totalQuestions - correctAnswers) <= maxMistakes) {
			positiveEvaluationText = positiveEvaluationText.replaceAll (totalQuestionsPlaceholder, "" + totalQuestions);
			positiveEvaluationText = positiveEvaluationText.replaceAll (correctAnswersPlaceholder, "" + correctAnswers);

			// The filled-in result replaces the placeholder in the current page, which is already
			// removed from the queue but is still displayed from currentPage.
			currentPage.mainText = currentPage.mainText.replaceAll(evaluationPlaceholder, positiveEvaluationText);
		} else {

			negativeEvaluationText = negativeEvaluationText.replaceAll (totalQuestionsPlaceholder, "" + totalQuestions);
			negativeEvaluationText = negativeEvaluationText.replaceAll (correctAnswersPlaceholder, "" + correctAnswers);
			negativeEvaluationText = negativeEvaluationText.replaceAll (incorrectAnswersPlaceholder, "" + incorrectAnswers);

			currentPage.mainText = currentPage.mainText.replaceAll(evaluationPlaceholder, negativeEvaluationText);
		}

		if (slowestPage.answer != "a") {
			if (slowestPage.answer == "A") {
			}
		}

		if (fastestPage.answer != "a") {
			if (fastestPage.answer == "A") {
			}
		}

		// Inserting at size - 1 keeps credits last: [credits] becomes [FAST, credits], then [FAST,
		// SLOW, credits]. Each extra page shows again the image of the question it refers to.
		pages.add(pages.size () - 1, new Page(Page.EVALUATION_FAST, "SHORTEST TIME TO ANSWER: " + (fastestPage.timeRequired - 7000) + "ms\nWhat made you decide so quickly?", "\nChoose to (c)ontinue or (q)uit.", 1, new String[] {"c", "C"}, fastestPage.imageURL));
		pages.add(pages.size () - 1, new Page(Page.EVALUATION_SLOW, "LONGEST TIME TO ANSWER: " + (slowestPage.timeRequired - 7000) + "ms\nWhat made you think in this case?", "\nChoose to see (c)redits or (q)uit.", 1, new String[] {"c", "C"}, slowestPage.imageURL));
	}

	public
	void startNewPage()
	{
		// Every flag and start time is reset so the new page's image, text and question animations
		// start from zero.
		waitingForNewPage = false;

		imageStartTime = millis();

		textAnimationFinished = false;
		imageAnimationFinished = false;
		questionAnimationFinished = false;
		textStartTime = millis();

		// An empty queue ends the sketch.
		if (pages.size () < 1) {
			exit();
		} else {

			// Store the time taken on the previous question page
			if (currentPage != null)
				if (currentPage.category == Page.QUESTION)
					currentPage.timeRequired = millis () - currentPage.timeRequired;

			currentPage = pages.get(currentPageID);

			// Start currentPage timer
			currentPage.timeRequired = millis ();

			// The page is taken off the queue, so later edits to queued pages, such as the name
			// substitution, no longer reach it.
			pages.remove(currentPageID);

			currentImageURL = currentPage.imageURL;
			if (currentImageURL.length () > 0) {
				currentImage = loadImage(currentPage.imageURL);
				// A height of 0 makes Processing keep the aspect ratio while scaling the width to
				// the text box.
				currentImage.resize(textBoxWidth, 0);
			} else {
				// Without an image the reveal is skipped entirely, so displayImage draws nothing
				// for this page.
				finishImageAnimation();
			}
			// Scoring runs after the timer start, so createEvaluation sees the previous question's
			// completed duration.
			if (currentPage.category == Page.EVALUATION) {
				createEvaluation();
			}

			// The old answer is cleared only now, so it stays visible during the one-second wait.
			inputText = "";
		}
	}

	public
	void changeInputCursor()
	{
		// While a page change is pending the cursor stays blank; otherwise it alternates between
		// the two states every 250 ms.
		if (waitingForNewPage) {
			inputCursor = inputCursor2;
		} else if (millis() - timeOfLastCursorChange > millisPerCursorBlink) {
			if (inputCursor == inputCursor1) {
				inputCursor = inputCursor2;
			} else {
				inputCursor = inputCursor1;
			}
			timeOfLastCursorChange = millis();
		}
	}

	public
	void finishImageAnimation()
	{
		imageAnimationFinished = true;
	}

	public
	void finishTextAnimation()
	{
		textAnimationFinished = true;
		// The question's typing clock starts here, at the moment the main text completes.
		questionStartTime = millis();
	}

	public
	void finishQuestionAnimation()
	{
		questionAnimationFinished = true;
		// inputStartTime marks when input becomes possible.
		inputStartTime = millis();
	}

	public
	void createPages()
	{
		// The name page accepts up to 30 characters and has no image or correct answers.
		pages.add(new Page(Page.NAME, "", "\nState your name and press ENTER.", 30));
		// The name marker in this text is replaced by saveName before the page is shown.
		pages.add(new Page(Page.WELCOME, "Welcome §name§;\n\nThe LA police department has\nreceived your application.\n\nThe following test will be an\nevaluation of your aptitude for an\nemployment as BLADE RUNNER.\n\nYou will be shown a series of\npictures combined with questions.\nAnswer in a timely fashion.\n\nAll pictures are to be treated\nconfidentially. Failure to comply may result in a fine up to 9.470¥.", "\nAgree to those terms with (y)es.", 1));
		// Every question page accepts one character and counts h or H as correct.
		pages.add(new Page(Page.QUESTION, "This picture was taken in 2016.", "Look closely.\nIs this an (a)ndroid or a (h)uman?", 1, new String[] {"h", "H"}, "2017_rowan-pike-9-ZsdNfxfr4-unsplash.jpg"));
		pages.add(new Page(Page.QUESTION, "This picture was taken in 2016.", "Look closely.\nIs this an (a)ndroid or a (h)uman?", 1, new String[] {"h", "H"}, "2017_mira-talvo-7YVZYZeITc8-unsplash.jpg"));
		pages.add(new Page(Page.QUESTION, "This picture was taken in 2016.", "Look closely.\nIs this an (a)ndroid or a (h)uman?", 1, new String[] {"h", "H"}, "2017_ode-brenner-HD8KlyWRYYM-unsplash.jpg"));
		pages.add(new Page(Page.QUESTION, "This picture was taken in 2016.", "Look closely.\nIs this an (a)ndroid or a (h)uman?", 1, new String[] {"h", "H"}, "2017_tam-viro-2xr-RVESwKY-unsplash.jpg"));
		pages.add(new Page(Page.QUESTION, "This picture was taken in 2017.", "Look closely.\nIs this an (a)ndroid or a (h)uman?", 1, new String[] {"h", "H"}, "2018_lena-korvath-3TLl_97HNJo-unsplash.jpg"));
		pages.add(new Page(Page.QUESTION, "This picture was taken in 2017.", "Look closely.\nIs this an (a)ndroid or a (h)uman?", 1, new String[] {"h", "H"}, "2018_cal-dunmore-ppMlIu1SXks-unsplash.jpg"));
		pages.add(new Page(Page.QUESTION, "This picture was taken in 2017.", "Look closely.\nIs this an (a)ndroid or a (h)uman?", 1, new String[] {"h", "H"}, "2018_ira-quell-HKuhUKNWFtY-unsplash.jpg"));
		pages.add(new Page(Page.QUESTION, "This picture was taken in 2017.", "Look closely.\nIs this an (a)ndroid or a (h)uman?", 1, new String[] {"h", "H"}, "2018noel-fennick-1DMss8Mf70Q-unsplash.jpg"));
		pages.add(new Page(Page.QUESTION, "This picture was taken in 2017.", "Look closely.\nIs this an (a)ndroid or a (h)uman?", 1, new String[] {"h", "H"}, "2018obi-sarrow-RcqKOjX0ZHE-unsplash.jpg"));
		pages.add(new Page(Page.QUESTION, "This picture was taken in 2018.", "Look closely.\nIs this an (a)ndroid or a (h)uman?", 1, new String[] {"h", "H"}, "2019_tomas-vell-awXBjFhh7iw-unsplash.jpg"));
		pages.add(new Page(Page.QUESTION, "This picture was taken in 2018.", "Look closely.\nIs this an (a)ndroid or a (h)uman?", 1, new String[] {"h", "H"}, "2019_tomas-vell-UuyXz1EfoQ0-unsplash.jpg"));
		pages.add(new Page(Page.QUESTION, "This picture was taken in 2018.", "Look closely.\nIs this an (a)ndroid or a (h)uman?", 1, new String[] {"h", "H"}, "2019_remy-ostrand-DSRfy0sN9QY-unsplash.jpg"));
		pages.add(new Page(Page.QUESTION, "This picture was taken in 2018.", "Look closely.\nIs this an (a)ndroid or a (h)uman?", 1, new String[] {"h", "H"}, "2019_yuri-malden-9b9XRQZRDjw-unsplash.jpg"));
		pages.add(new Page(Page.QUESTION, "This picture was taken in 2018.", "Look closely.\nIs this an (a)ndroid or a (h)uman?", 1, new String[] {"h", "H"}, "2019_davi-restrel-3ujVzg9i2EI-unsplash.jpg"));
		pages.add(new Page(Page.QUESTION, "This picture was taken in 2018.", "Look closely.\nIs this an (a)ndroid or a (h)uman?", 1, new String[] {"h", "H"}, "2019_davi-restrel-S409PylpOiQ-unsplash.jpg"));
		pages.add(new Page(Page.QUESTION, "This picture was taken in 2018.", "Look closely.\nIs this an (a)ndroid or a (h)uman?", 1, new String[] {"h", "H"}, "2019_k-wendorf-aLA5H6yhUO4-unsplash.jpg"));
		pages.add(new Page(Page.QUESTION, "This picture was taken in 2019.", "Look closely.\nIs this an (a)ndroid or a (h)uman?", 1, new String[] {"h", "H"}, "2020_tomas-vell-4VK3ZjD1VIs-unsplash.jpg"));
		pages.add(new Page(Page.QUESTION, "This picture was taken in 2019.", "Look closely.\nIs this an (a)ndroid or a (h)uman?", 1, new String[] {"h", "H"}, "2020_hugo-lamarre-OTRA3buFu80-unsplash.jpg"));
		pages.add(new Page(Page.QUESTION, "This picture was taken in 2019.", "Look closely.\nIs this an (a)ndroid or a (h)uman?", 1, new String[] {"h", "H"}, "2020_emil-varga-mXhAf7IXPUc-unsplash.jpg"));
		pages.add(new Page(Page.QUESTION, "This picture was taken in 2019.", "Look closely.\nIs this an (a)ndroid or a (h)uman?", 1, new String[] {"h", "H"}, "2020_ruben-ostal-kyjUvRNAgoE-unsplash.jpg"));
		// The evaluation marker is replaced in createEvaluation by the positive or negative text.
		pages.add(new Page(Page.EVALUATION, "You have finished the BLADE RUNNER\naptitude test.\n\n" + evaluationPlaceholder, "\nChoose to (c)ontinue or (q)uit.", 1));
		pages.add(new Page(Page.CREDITS, "DESIGN, ART & DEVELOPMENT\nJonas Merriweather\n\nPHOTOS\nunsplash.com\n Lena Korvath·@lenakorvath\n Rowan Pike·@rowanpike\n Tomas Vell·@tomasvell\n Remy Ostrand·@remyostrand\n Yuri Malden·@yurimalden\n Cal Dunmore·@caldunmore\n Davi Restrel·@davirestrel\n Hugo Lamarre·@hugolamarre\n\nSOUND EFFECTS\nJonas Merriweather\n\nAMBIENT SOUND\nsonniss.com·GDC 2017 Bundle\n Detunized", "\nPress ENTER to quit.", 1));

		// Both result templates keep their markers until createEvaluation fills in the counts.
		positiveEvaluationText = "Your results:\n" + correctAnswersPlaceholder + " out of " + totalQuestionsPlaceholder + " queries have been\nanswered correctly.\n\nYou are therefore admitted to be\nemployed as a BLADE RUNNER for the\nLA Police department.\n\nYou can continue to look at a more\ndetailed evaluation or quit and\nproceed to the video room for an\nintroductory movie about your new\nprofessional activity.";
		negativeEvaluationText = "Your results:\n" + correctAnswersPlaceholder + " out of " + totalQuestionsPlaceholder + " queries have been\nanswered correctly.\n\nYour abilities are not sufficient.\n\nYou cannot discern humans from\nandroids by looking at their faces\n(that's why we created the Voight-\nKampff test). If you had been on\nduty, you might have \"retired\" " + incorrectAnswersPlaceholder + "\ninnocent people.\n\nYou can continue to look at a more\ndetailed evaluation or quit and\nproceed to the video room for an\neducational movie about the\nactivity of a BLADE RUNNER.\n\n";

		// Trimming runs after all pages exist, so the random index can land on any page.
		reduceQuestions();
	}

	public
	void reduceQuestions()
	{
		while (reduceQuestionsAmount > 0) {
			// The index covers the whole queue of 24 pages, and a pick that is not a question is
			// simply retried, so only question pages are removed and the relative order of the
			// rest is kept.
			int randomPageID = floor(pages.size() * random(1));
			Page page = pages.get(randomPageID);
			if (page.category == Page.QUESTION) {
				pages.remove(randomPageID);
				reduceQuestionsAmount -= 1;
			}
		}
	}

	/**
	 * One screen of the quiz: its category selects key handling and scoring, and it carries its
	 * texts, optional image, input limit, expected answers, the given answer and its timing.
	 */
	class Page
	{

		/**
		 * Category values are shared constants; keyReleased and saveInput compare pages against
		 * them by reference.
		 */
		static final String NAME
		= "name";
		static final String EYE_COLOR
		= "eye_color";
		static final String WELCOME
		= "welcome";
		static final String QUESTION
		= "question";
		static final String EVALUATION
		= "evaluation";
		static final String EVALUATION_FAST
		= "evaluation_fast";
		static final String EVALUATION_SLOW
		= "evaluation_slow";
		static final String CREDITS
		= "credits";
		String category, imageURL, soundURL, mainText, questionText;
		int maxCharacters;
		/**
		 * Used first as the start timestamp and then as the time taken; see startNewPage.
		 */
		int timeRequired = 0;
		String[] correctAnswers;
		/**
		 * Stays null until saveInput stores the typed text through setAnswer.
		 */
		String answer;

		/**
		 * Without an explicit limit a page allows 8 input characters, has no image and no correct
		 * answers.
		 */
		Page (String category, String mainText, String questionText)
		{
			this.category = category;
			imageURL = "";
			soundURL = "";
			this.mainText = mainText;
			this.questionText = questionText;
			maxCharacters = 8;
			correctAnswers = new String[0];
		}

		Page (String category, String mainText, String questionText, int maxCharacters)
		{
			this.category = category;
			imageURL = "";
			soundURL = "";
			this.mainText = mainText;
			this.questionText = questionText;
			this.maxCharacters = maxCharacters;
			correctAnswers = new String[0];
		}

		Page (String category, String mainText, String questionText, int maxCharacters, String[] correctAnswers)
		{
			this.category = category;
			imageURL = "";
			soundURL = "";
			this.mainText = mainText;
			this.questionText = questionText;
			this.maxCharacters = maxCharacters;
			this.correctAnswers = correctAnswers;
		}

		/**
		 * Used by the question pages and the two timing pages, which need an image.
		 */
		Page (String category, String mainText, String questionText, int maxCharacters, String[] correctAnswers, String imageURL)
		{
			this.category = category;
			this.imageURL = imageURL;
			this.soundURL = soundURL;
			this.mainText = mainText;
			this.questionText = questionText;
			this.maxCharacters = maxCharacters;
			this.correctAnswers = correctAnswers;
		}

		Page (String category, String mainText, String questionText, int maxCharacters, String[] correctAnswers, String imageURL, String soundURL)
		{
			this.category = category;
			this.imageURL = imageURL;
			this.soundURL = soundURL;
			this.mainText = mainText;
			this.questionText = questionText;
			this.maxCharacters = maxCharacters;
			this.correctAnswers = correctAnswers;
		}

		public void setAnswer (String value)
		{
			answer = value;
		}

		/**
		 * The answer counts as correct if it contains any expected string; with one-character
		 * answers this is equality, so "h" passes and "a" fails. answer must already be set.
		 */
		public boolean checkIfAnsweredCorrectly ()
		{
			boolean answeredCorrectly = false;
			for (int i = 0; i < correctAnswers.length; i++) {
				if (answer.contains(correctAnswers[i])) {
					answeredCorrectly = true;
				}
			}
			return answeredCorrectly;
		}
	}


	public
	void settings()
	{
		// A fixed 720 × 720 window with the P2D renderer; all margins above are measured against
		// this size.
		size(720, 720, P2D);

		smooth();
		// One pixel per logical pixel keeps the scanline spacing and image sizes exact on
		// high-density displays.
		pixelDensity(1);
	}

	public
	static
	void main( String[] passedArgs )
	{
		// Opens the sketch in present mode with the given window and stop colours.
		String[] appletArgs = new String[] { 
			"--present", 
			"--window-color=#000000", 
			"--stop-color=#cccccc", 
			"bladerunnertest_minim_sound_200514a" 
		};
		// Command-line arguments are appended after the defaults.
		if ( passedArgs != null ) {
			PApplet.main( PApplet.concat( appletArgs, passedArgs ) );
		} else {
			PApplet.main( appletArgs );
		}
	}
}
