/*
 * Drives the qdots sketch inside a headless MicroEmulator through JUnit. Each test sends pointer
 * events to the phone's display, then checks the sketch's public fields, its image pixels or an
 * exported file. start() launches the sketch before each test and stop() destroys it after. The
 * helpers build on one another: tap is a press plus a release, and key and hue are taps at fixed
 * places. paper() chains these to reach a drawing, and drag and release call settle, so the checks
 * that follow see the events already handled.
 */
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import processing.core.PMIDlet;

import static org.junit.Assert.*;

/** The jobs of shared/jobs.md, on the phone: qdots started in MicroEmulator, headless, and touched. */
public class QdotsTest{
	/**
	 * The running sketch, taken from MIDletBridge once the emulator has started it; tests read its
	 * fields directly.
	 */
	qdots q;

	@Before
	public void start() throws Exception{
		// The resizable device is set to 240 by 400, which the first test checks as the sketch's
		// width and height. The FileSystem implementation supplies the JSR-75 file system that the
		// export writes through.
		Headless.main(new String[]{"--usesystemclassloader", "--resizableDevice", "240", "400",
			"--impl", "org.microemu.cldc.file.FileSystem", "qdots"});
		q=(qdots)MIDletBridge.getCurrentMIDlet();
		// Polls up to 500 times 10 ms, about 5 s, until a displayable is current; the loop ends
		// without failing if none comes.
		for(int i=0; i<500 && phone().getCurrent()==null; i++){ Thread.sleep(10); }
		settle();
	}
	@After
	public void stop() throws Exception{
		// Does nothing when MIDletBridge holds no MIDlet access.
		if(MIDletBridge.getMIDletAccess()!=null){ MIDletBridge.getMIDletAccess().destroyApp(true); }
	}
	DisplayAccess phone(){ return MIDletBridge.getMIDletAccess().getDisplayAccess(); }
	/** Waits until the phone has handled the touches given so far. */
	void settle() throws InterruptedException{
		final CountDownLatch done=new CountDownLatch(1);
		// callSerially runs the runnable on the event thread after the events already queued, so
		// the latch opens only once earlier touches are handled. The assert fails the test if this
		// takes over 10 s.
		Display.getDisplay(q).callSerially(new Runnable(){
			public void run(){ done.countDown(); }
		});
		assertTrue(done.await(10, TimeUnit.SECONDS));
	}
	void waitForSplash(long millis) throws InterruptedException{
		// Returns when zaciatok turns false or time runs out, without failing; callers check
		// zaciatok themselves where it matters.
		for(long end=System.currentTimeMillis()+millis; q.zaciatok && System.currentTimeMillis()<end;){
			Thread.sleep(20);
		}
	}
	/** Ends the splash with a tap, as a user may. */
	void skipSplash() throws InterruptedException{
		tap(5, 5);
		waitForSplash(2000);
	}
	/**
	 * Unlike drag and release, press does not settle, so in tap the one settle after the release
	 * covers both events.
	 */
	void press(int x, int y){ phone().pointerPressed(x, y); }
	void drag(int x, int y) throws InterruptedException{
		phone().pointerDragged(x, y);
		settle();
	}
	void release(int x, int y) throws InterruptedException{
		phone().pointerReleased(x, y);
		settle();
	}
	void tap(int x, int y) throws InterruptedException{
		press(x, y);
		release(x, y);
	}
	/** Taps the centre of key i of the on-screen keyboard: 10 keys 24 px wide a row, rows 30 px high from y 220. */
	void key(int i) throws InterruptedException{ tap((i%10)*24+12, 235+(i/10)*30); }
	/** Makes a 240×400 paper named "t". */
	void paper() throws InterruptedException{
		skipSplash();
		tap(120, 95);
		key(4);
		tap(110, 197);
	}
	/**
	 * Row-major index: pixel(639, 479) on a 640-wide paper reads entry 479*640+639 = 307199, the
	 * last of 640*480.
	 */
	int pixel(int x, int y){ return q.obr.pixels[y*q.sirka+x]; }
	/** Picks hue button (x, y) in the brush menu, closes the menu and takes the palette's last shade. */
	void hue(int x, int y) throws InterruptedException{
		tap(230, 180);
		tap(x, y);
		tap(50, 250);
		tap(230, 10);
	}
	/**
	 * Masking each byte with 0xFF stops a negative byte's sign from filling the higher bits; bytes
	 * 36 00 00 00 give 54.
	 */
	int littleEndian(byte[] b, int at){
		return (b[at]&0xFF)|(b[at+1]&0xFF)<<8|(b[at+2]&0xFF)<<16|(b[at+3]&0xFF)<<24;
	}

	@Test
	public void startShowsSplashThenPaperDialog() throws Exception{
		assertEquals(240, q.width);
		assertEquals(400, q.height);
		assertTrue(q.zaciatok);
		waitForSplash(6000);
		assertFalse(q.zaciatok);
		assertTrue(q.savemenu);
	}

	@Test
	public void strokeRunsFromPressToReleaseAndTapMarksOnePixel() throws Exception{
		paper();
		tap(39, 365);
		press(20, 100);
		drag(30, 100);
		release(40, 100);
		// The stroke covers both end points, x 20 and 40, and stops there, since x 41 stays white.
		assertEquals(0xFF000000, pixel(20, 100));
		assertEquals(0xFF000000, pixel(40, 100));
		assertEquals(0xFFFFFFFF, pixel(41, 100));
		tap(60, 150);
		assertEquals(0xFF000000, pixel(60, 150));
		assertEquals(0xFFFFFFFF, pixel(0, 0));
	}

	@Test
	public void keyboardTypesCaseSwitchesAndDeletes() throws Exception{
		skipSplash();
		key(49);
		// Deleting with an empty name leaves it empty.
		assertEquals("", q.namestr);
		key(0);
		key(1);
		// Key 47 switches case before key 2 and back after it, so only the third letter is upper
		// case. The final key 49 removes what key 3 typed, giving "qwE".
		key(47);
		key(2);
		key(47);
		key(3);
		key(49);
		assertEquals("qwE", q.namestr);
	}

	@Test
	public void paperSizeRowsSetTheSizeAndMoveTheHighlight() throws Exception{
		skipSplash();
		// The first size row is centred: as many blank pixels left of its text as right.
		Field buffer=PMIDlet.class.getDeclaredField("buffer");
		buffer.setAccessible(true);
		// left starts past the last column and right before the first, so the first non-white
		// pixel sets both.
		int left=240, right=0, row[]=new int[240];
		// Locks the sketch, which PMIDlet also holds around draw() and the pointer handlers, so
		// the buffer is not read halfway through a frame.
		synchronized(q){
			for(int y=86; y<104; y++){
				((Image)buffer.get(q)).getRGB(row, 0, 240, 0, y, 240, 1);
				for(int x=0; x<240; x++){
					// Alpha is masked off, so only the colour decides whether a pixel is blank.
					if((row[x]&0xFFFFFF)!=0xFFFFFF){ left=Math.min(left, x); right=Math.max(right, x); }
				}
			}
		}
		// The blank run on the left is left pixels long and the one on the right 239-right; they
		// may differ by up to 2.
		assertTrue(Math.abs(left-(239-right))<=2);
		tap(120, 95);
		assertEquals(240, q.sirka);
		assertEquals(400, q.vyska);
		// nameint is 10 less than each tapped y: taps at 95, 135 and 115 give 85, 125 and 105.
		assertEquals(85, q.nameint);
		tap(120, 135);
		assertEquals(640, q.sirka);
		assertEquals(480, q.vyska);
		assertEquals(125, q.nameint);
		tap(120, 115);
		assertEquals(480, q.sirka);
		assertEquals(400, q.vyska);
		assertEquals(105, q.nameint);
	}
	@Test
	public void createNeedsANameThenMakesAWhitePaper() throws Exception{
		skipSplash();
		// Creating before any name is typed leaves the dialog open and makes no image.
		tap(110, 197);
		assertTrue(q.savemenu);
		assertNull(q.obr);
		tap(120, 135);
		key(4);
		tap(110, 197);
		assertFalse(q.savemenu);
		assertEquals(640*480, q.obr.pixels.length);
		assertEquals(0xFFFFFFFF, pixel(0, 0));
		assertEquals(0xFFFFFFFF, pixel(639, 479));
	}
	@Test
	public void paletteStripSetsTheCurrentColour() throws Exception{
		paper();
		tap(45, 10);
		assertEquals(0xFF003C00, q.aktualnaFarba);
	}
	@Test
	public void brushMenuSetsDiameterAndHueAndClosesOutside() throws Exception{
		paper();
		tap(230, 180);
		assertTrue(q.menu1);
		tap(190, 130);
		assertEquals(40, q.elipsa);
		tap(135, 190);
		tap(50, 250);
		assertFalse(q.menu1);
		tap(10, 10);
		assertEquals(0xFF141400, q.aktualnaFarba);
	}
	@Test
	public void dotToolPaintsADiscOfTheDiameter() throws Exception{
		paper();
		tap(100, 100);
		assertEquals(0xFF000000, pixel(100, 100));
		assertEquals(0xFF000000, pixel(95, 100));
		assertEquals(0xFFFFFFFF, pixel(106, 100));
	}
	@Test
	public void replacerChangesExactlyTheTappedColourThenReturnsToDots() throws Exception{
		paper();
		tap(100, 100);
		tap(230, 10);
		tap(62, 365);
		tap(200, 300);
		assertEquals(0xFF00F000, pixel(0, 0));
		assertEquals(0xFF00F000, pixel(239, 399));
		assertEquals(0xFF000000, pixel(100, 100));
		assertFalse(q.vylej);
	}
	@Test
	public void alphaMixesDotStrokeAndReplacementHalfAndHalf() throws Exception{
		paper();
		tap(230, 10);
		tap(85, 365);
		assertTrue(q.alphabl);
		tap(100, 100);
		// Half white and half 0xFF00F000, the colour the replacer test paints: (0xFF+0x00)/2 =
		// 0x7F and (0xFF+0xF0)/2 = 0xF7, giving 0xFF7FF77F.
		assertEquals(0xFF7FF77F, pixel(100, 100));
		tap(39, 365);
		press(20, 200);
		release(40, 200);
		assertEquals(0xFF7FF77F, pixel(30, 200));
		tap(62, 365);
		tap(200, 300);
		assertEquals(0xFF7FF77F, pixel(200, 300));
		// The dot at (100, 100) is no longer white, so replacing white leaves it as it was.
		assertEquals(0xFF7FF77F, pixel(100, 100));
	}
	@Test
	public void pickerTakesTheTappedColour() throws Exception{
		paper();
		hue(185, 165);
		tap(100, 100);
		tap(10, 10);
		tap(108, 365);
		tap(100, 100);
		assertEquals(0xFF0000F0, q.aktualnaFarba);
	}
	@Test
	public void zoomSetsOneImagePixelAtScreenLessPanOverZoom() throws Exception{
		paper();
		tap(131, 365);
		assertTrue(q.pixelart);
		tap(230, 180);
		tap(195, 130);
		assertEquals(7, q.zoom);
		tap(50, 250);
		press(100, 100);
		drag(114, 107);
		release(114, 107);
		// The drag panned by (14, 7). At zoom 7 this tap maps to ((89-14)/7, (47-7)/7) = (75/7,
		// 40/7), which truncates to (10, 5); the four neighbours stay white.
		tap(89, 47);
		assertEquals(0xFF000000, pixel(10, 5));
		assertEquals(0xFFFFFFFF, pixel(11, 5));
		assertEquals(0xFFFFFFFF, pixel(10, 6));
		assertEquals(0xFFFFFFFF, pixel(9, 5));
		assertEquals(0xFFFFFFFF, pixel(10, 4));
	}
	@Test
	public void gridToggles() throws Exception{
		paper();
		tap(154, 365);
		assertFalse(q.strokeZap);
		tap(154, 365);
		assertTrue(q.strokeZap);
	}
	@Test
	public void dragPansTheViewAndDotsLandLessTheOffset() throws Exception{
		paper();
		press(100, 100);
		drag(105, 110);
		drag(110, 120);
		release(110, 120);
		// The pan is the whole drag, from (100, 100) to (110, 120).
		assertEquals(10, q.oldpX);
		assertEquals(20, q.oldpY);
		tap(60, 60);
		// The tap lands at (60-10, 60-20) = (50, 40) on the paper.
		assertEquals(0xFF000000, pixel(50, 40));
		assertEquals(0xFFFFFFFF, pixel(60, 60));
	}
	@Test
	public void helpShowsUntilTheNextTap() throws Exception{
		paper();
		tap(177, 365);
		assertTrue(q.help);
		tap(100, 100);
		assertFalse(q.help);
		// The tap that closes the help paints nothing.
		assertEquals(0xFFFFFFFF, pixel(100, 100));
	}
	@Test
	public void exportWritesA24BitBottomUpBgrBmp() throws Exception{
		File folder=new File(System.getProperty("user.home"), ".microemulator/filesystem/Card/Others");
		folder.mkdirs();
		File bmp=new File(folder, "t.bmp");
		// Removes any file left from an earlier run, so the length read below comes from this
		// export.
		bmp.delete();
		paper();
		hue(185, 165);
		tap(100, 100);
		tap(200, 365);
		byte[] b=new byte[(int)bmp.length()];
		DataInputStream in=new DataInputStream(new FileInputStream(bmp));
		in.readFully(b);
		in.close();
		// 54 header bytes, then 3 bytes a pixel with no row padding, since 240*3 = 720 is a
		// multiple of 4.
		assertEquals(54+240*400*3, b.length);
		assertEquals("BM", new String(b, 0, 2, "US-ASCII"));
		assertEquals(b.length, littleEndian(b, 2));
		assertEquals(54, littleEndian(b, 10));
		assertEquals(40, littleEndian(b, 14));
		assertEquals(240, littleEndian(b, 18));
		assertEquals(400, littleEndian(b, 22));
		// Offset 26 holds two 16-bit fields read as one int: 1 plane in the low half and 24 bits a
		// pixel in the high half.
		assertEquals(1|24<<16, littleEndian(b, 26));
		// Rows are stored bottom-up, so image row 100 is file row 399-100 = 299, and at =
		// 54+(299*240+100)*3 = 215634.
		int at=54+((399-100)*240+100)*3;
		// Bytes run blue, green, red, so blue 0xF0 alone here is the colour the picker test reads
		// as 0xFF0000F0.
		assertArrayEquals(new byte[]{(byte)0xF0, 0, 0}, new byte[]{b[at], b[at+1], b[at+2]});
		// File row 100 is image row 299, still white; its first byte, 0xFF, reads as -1 in a
		// signed byte.
		assertEquals(-1, b[54+(100*240+100)*3]);
	}
	@Test
	public void exitClosesOnlyOnTheSecondTapInARow() throws Exception{
		paper();
		tap(223, 365);
		tap(100, 100);
		tap(223, 365);
		// A tap between the two exit taps means they are not in a row, so the sketch stays
		// current.
		assertSame(q, MIDletBridge.getCurrentMIDlet());
		press(223, 365);
		// Released without settle, since this tap closes the sketch and waiting on its display
		// could then time out.
		phone().pointerReleased(223, 365);
		// Polls up to 5 s for MIDletBridge to move off the closed sketch.
		for(int i=0; i<500 && MIDletBridge.getCurrentMIDlet()==q; i++){ Thread.sleep(10); }
		assertNotSame(q, MIDletBridge.getCurrentMIDlet());
	}
	@Test
	public void pauseAndResumeGoOnWhereItWas() throws Exception{
		// Typed while the splash still shows.
		key(4);
		MIDletBridge.getMIDletAccess().pauseApp();
		// In PMIDlet a second startApp finds the canvas already made and calls resume() instead of
		// setup(), so the sketch keeps its state.
		MIDletBridge.getMIDletAccess().startApp();
		skipSplash();
		assertFalse(q.zaciatok);
		assertEquals("t", q.namestr);
	}
}
