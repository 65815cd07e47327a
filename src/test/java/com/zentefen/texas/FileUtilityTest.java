/*
 * Checks GSFileUtility's URI helpers against a started game. It covers a temporary image URI
 * served by the app's content provider and mapped under the files directory, and deleting a file
 * named by a URI. It also maps bare paths, file URIs and content URIs to file-system paths.
 */
package com.zentefen.texas;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.provider.MediaStore;

import com.sylelor.GSFileUtility;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.fakes.RoboCursor;

public class FileUtilityTest extends GameTestBase {
	@Test
	public void temporaryImageUriThroughTheProvider() throws Exception {
		startGame();
		Uri uri = GSFileUtility.createTemporaryImageUri("shot", ".jpg");
		assertEquals("com.sylelor.android.richtexaspoker.provider", uri.getAuthority());
		// The file name is the prefix, then digits, then the suffix, e.g.
		// /temp_images/shot123.jpg.
		assertTrue(uri.getPath(), uri.getPath().matches("/temp_images/shot\\d+\\.jpg"));
		File file = new File(game.getFilesDir(), uri.getPath());
		// Creating the URI only names the file; nothing exists until the test creates it.
		assertFalse(file.exists());
		assertTrue(file.createNewFile());
		GSFileUtility.deleteFileByUri(uri);
		assertFalse(file.exists());
		assertNull(GSFileUtility.getRealFilePath(null));
	}

	@Test
	public void realPathByScheme() throws Exception {
		startGame();
		File file = new File(game.getFilesDir(), "a.jpg");
		assertTrue(file.createNewFile());
		// A URI with no scheme comes back as its path unchanged.
		assertEquals("/sdcard/b.jpg", GSFileUtility.getRealFilePath(Uri.parse("/sdcard/b.jpg")));
		assertEquals(file.getPath(), GSFileUtility.getRealFilePath(Uri.fromFile(file)));
		Uri media = Uri.parse("content://gallery.example/images/7");
		RoboCursor cursor = new RoboCursor();
		cursor.setColumnNames(Arrays.asList(MediaStore.Images.ImageColumns.DATA));
		cursor.setResults(new Object[][] {{"/sdcard/DCIM/7.jpg"}});
		// A content URI is resolved by querying its DATA column; the shadow resolver answers with
		// this one-row cursor.
		shadowOf(game.getContentResolver()).setCursor(media, cursor);
		assertEquals("/sdcard/DCIM/7.jpg", GSFileUtility.getRealFilePath(media));
		GSFileUtility.deleteFileByUri(Uri.fromFile(file));
		assertFalse(file.exists());
	}
}
