package shopserver;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.xm.ShopTestSupport;
import com.xm.mamijie.R;
import com.xm.ui.MainActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start under Robolectric, its host here: the shop server stand-in comes up from its
 * seed, MainActivity starts, and once Home has loaded from the server the texts it shows are
 * printed and a screenshot is written to target/home.png.
 * Run: mvn -B -ntp test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends ShopTestSupport {

	@Test
	public void start() throws Exception {
		final MainActivity main = startMain();
		waitUntil("Home loaded", () -> main.findViewById(R.id.loging_progressbar).getVisibility() == View.GONE
				&& ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter() != null);
		long imagesBy = System.currentTimeMillis() + 1500;
		waitUntil("images", () -> System.currentTimeMillis() > imagesBy);
		View screen = main.getWindow().getDecorView();
		System.out.println("---- Home shows ----\n" + texts(screen) + "--------------------");
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File file = new File("target/home.png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: " + file.getAbsolutePath());
	}
}
