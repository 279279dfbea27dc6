/*
 * Opens the main screen through startMain and prints its title. It then builds every row of the
 * list's adapter and prints each row's name, author, play count, total time and publish time on
 * one line.
 */
package cn.veldanor.video;

import android.view.View;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, not a test: `mvn -q test -Dtest=StartApp` opens MainActivity in Robolectric against
 * the stub video server and prints what its first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends AppTestBase {

	@Test
	public void start() {
		startMain();
		System.out.println(title());
		ListAdapter rows = list().getAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			View row = rows.getView(i, null, list());
			// Rows that lack a name view are skipped rather than failing on a null lookup.
			if (row.findViewById(R.id.tv_name) != null) {
				System.out.println(String.join("  ", text(row, R.id.tv_name), text(row, R.id.tv_author),
						text(row, R.id.tv_play_count), text(row, R.id.tv_total_time), text(row, R.id.tv_publish_time)));
			}
		}
	}
}
