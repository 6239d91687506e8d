import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.*;

/** The jobs of shared/jobs.md, on the phone: qdots started in MicroEmulator, headless, and touched. */
public class QdotsTest{
	qdots q;

	@Before
	public void start() throws Exception{
		Headless.main(new String[]{"--usesystemclassloader", "--resizableDevice", "240", "400",
			"--impl", "org.microemu.cldc.file.FileSystem", "qdots"});
		q=(qdots)MIDletBridge.getCurrentMIDlet();
		for(int i=0; i<500 && phone().getCurrent()==null; i++){ Thread.sleep(10); }
		settle();
	}
	@After
	public void stop() throws Exception{
		if(MIDletBridge.getMIDletAccess()!=null){ MIDletBridge.getMIDletAccess().destroyApp(true); }
	}
	DisplayAccess phone(){ return MIDletBridge.getMIDletAccess().getDisplayAccess(); }
	/** Waits until the phone has handled the touches given so far. */
	void settle() throws InterruptedException{
		final CountDownLatch done=new CountDownLatch(1);
		Display.getDisplay(q).callSerially(new Runnable(){
			public void run(){ done.countDown(); }
		});
		assertTrue(done.await(10, TimeUnit.SECONDS));
	}
	void waitForSplash(long millis) throws InterruptedException{
		for(long end=System.currentTimeMillis()+millis; q.zaciatok && System.currentTimeMillis()<end;){
			Thread.sleep(20);
		}
	}
	void press(int x, int y){ phone().pointerPressed(x, y); }
	void drag(int x, int y){ phone().pointerDragged(x, y); }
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
	/** Ends the splash with a tap, then makes a 240×400 paper named "t". */
	void paper() throws InterruptedException{
		tap(5, 5);
		waitForSplash(2000);
		tap(120, 95);
		key(4);
		tap(110, 197);
	}
	int pixel(int x, int y){ return q.obr.pixels[y*q.sirka+x]; }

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
		assertEquals(0xFF000000, pixel(20, 100));
		assertEquals(0xFF000000, pixel(40, 100));
		assertEquals(0xFFFFFFFF, pixel(41, 100));
		tap(60, 150);
		assertEquals(0xFF000000, pixel(60, 150));
		assertEquals(0xFFFFFFFF, pixel(0, 0));
	}

	@Test
	public void keyboardTypesCaseSwitchesAndDeletes() throws Exception{
		tap(5, 5);
		waitForSplash(2000);
		key(49);
		assertEquals("", q.namestr);
		key(0);
		key(1);
		key(47);
		key(2);
		key(47);
		key(3);
		key(49);
		assertEquals("qwE", q.namestr);
	}
}
