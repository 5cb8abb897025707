package scratchhimage;

import android.app.Application;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import com.valratro.aqa.R;
import com.valratro.aqa.ui.utils.BitmapResizer;
import com.valratro.aqa.ui.utils.TimeFormatter;
import com.valratro.aqa.widgets.*;
import com.valratro.utils.image.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import java.io.ByteArrayOutputStream;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HImageScratchTest {
    @Test public void all() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.setTheme(android.R.style.Theme_Holo_Light);
        LayoutInflater inf = LayoutInflater.from(app);
        View row = inf.inflate(R.layout.list_conversation, null);
        ConversationView cv = (ConversationView) row.findViewById(R.id.conversation);
        cv.getQuestion().setAuthor("a"); cv.getQuestion().showInnerImage(true);
        assertEquals(View.GONE, cv.getQuestion().getLeftImage().getVisibility());
        assertEquals(View.VISIBLE, cv.getAnswer().getLeftImage().getVisibility());
        View q = inf.inflate(R.layout.fragment_question, null);
        AttachmentView av = (AttachmentView) q.findViewById(R.id.attachment);
        final boolean[] deleted = {false};
        av.setOnDeleteListener(() -> deleted[0] = true);
        av.findViewById(R.id.attachmentDelete).performClick();
        assertTrue(deleted[0]);
        AskButton ab = (AskButton) inf.inflate(R.layout.fragment_experts, null).findViewById(R.id.ask);
        ab.setPrice("free"); System.out.println(ab.getText());
        System.out.println(TimeFormatter.formatResponseTime(app, 10) + " " + TimeFormatter.formatResponseTime(app, 7200) + " " + TimeFormatter.formatResponseTime(app, 200000));
        Bitmap b = Bitmap.createBitmap(2000, 1500, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream bos = new ByteArrayOutputStream(); b.compress(Bitmap.CompressFormat.PNG, 100, bos);
        BitmapResizer r = new BitmapResizer(app.getResources());
        Bitmap t = r.resizeBitmap(bos.toByteArray(), 1); System.out.println("thumb " + t.getWidth() + "x" + t.getHeight());
        Bitmap f = r.resizeBitmap(bos.toByteArray(), 0); System.out.println("full " + f.getWidth() + "x" + f.getHeight());
        CacheProvider cp = new CacheProvider();
        ImageCache c = cp.getCache(app, CacheProvider.Type.LARGE_ITEMS);
        assertSame(c, cp.getCache(app, CacheProvider.Type.LARGE_ITEMS));
        c.addBitmapToCache("http://x/1", t, true);
        Bitmap back = new ImageCache(new DiskLruCache(DiskLruCache.getDiskCacheDir(app, "large_items"), 1 << 20), 1 << 20).getBitmapFromDiskCache("http://x/1");
        System.out.println("disk " + back.getWidth() + "x" + back.getHeight());
    }
}
