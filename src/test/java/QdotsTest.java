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

	@Test
	public void startShowsSplashThenPaperDialog() throws Exception{
		assertEquals(240, q.width);
		assertEquals(400, q.height);
		assertTrue(q.zaciatok);
		waitForSplash(6000);
		assertFalse(q.zaciatok);
		assertTrue(q.savemenu);
	}
}
