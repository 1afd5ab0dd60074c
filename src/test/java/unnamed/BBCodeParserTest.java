/*
 * Runs BBCodeParser under Robolectric and checks two things: the plain text each markup string
 * yields, and the span every tag leaves over its enclosed characters. A second test checks that
 * tags which do not pair up raise ParseException.
 */
package unnamed;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BBCodeParserTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Fetches the index-th span of the given type in the order getSpans returns them. It compares
	 * "start-end" strings so that one failure message shows both offsets.
	 */
	private static <T> T span(final Spanned text, final Class<T> type, final int index, final int start, final int end) {
		final T span = text.getSpans(0, text.length(), type)[index];
		assertEquals(type.getSimpleName() + " range", start + "-" + end, text.getSpanStart(span) + "-" + text.getSpanEnd(span));
		return span;
	}

	@Test
	public void tagsGiveTheirSpansOverTheEnclosedText() throws Exception {
		// A line break after an argument tag is enclosed text like any other.
		final Spanned text = BBCodeParser.parse(context, "fonts/", "[[a[b]bo[i]it[/i][/b][u]u[/u][color=#80FF0000]\nc[/color]"
				+ "[size=16sp]\ns[/size][font=TheSansB_TT4_App.ttf]\nf[/font][img=ico_dot]\n[/img]]]");
		// Doubled brackets come out as one literal bracket, and every other tag disappears. The
		// image tag adds a space after its enclosed text, so its "\n" becomes "\n " at 13-15, just
		// before the final bracket at 15.
		assertEquals("[aboitu\nc\ns\nf\n ]", text.toString());
		final java.util.Set<String> styles = new java.util.TreeSet<>();
		for (final StyleSpan style : text.getSpans(0, text.length(), StyleSpan.class)) {
			styles.add(style.getStyle() + "@" + text.getSpanStart(style) + "-" + text.getSpanEnd(style));
		}
		// Bold covers "boit" (2-6) and italic only the nested "it" (4-6). A sorted set makes the
		// comparison independent of span order.
		assertEquals("[" + Typeface.BOLD + "@2-6, " + Typeface.ITALIC + "@4-6]", styles.toString());
		span(text, UnderlineSpan.class, 0, 6, 7);
		assertEquals(0x80FF0000, span(text, ForegroundColorSpan.class, 0, 7, 9).getForegroundColor());
		// A 16sp size is expected in pixels: 16 times the scaled density, truncated by the int
		// cast.
		assertEquals((int) (16 * context.getResources().getDisplayMetrics().scaledDensity), span(text, AbsoluteSizeSpan.class, 0, 9, 11).getSize());
		final TextPaint paint = new TextPaint();
		span(text, TypefaceSpan.class, 0, 11, 13).updateDrawState(paint);
		// assertSame requires the very Typeface that FontCache holds for the folder prefix joined
		// to the tag's file name.
		assertSame(FontCache.loadTypeface("fonts/TheSansB_TT4_App.ttf", context), paint.getTypeface());
		span(text, ImageSpan.class, 0, 13, 15);

		// An image tag that names no drawable keeps its text, with no image over it.
		final Spanned missing = BBCodeParser.parse(context, "fonts/", "[img=no_such_drawable]x[/img]");
		assertEquals("x ", missing.toString());
		assertEquals(0, missing.getSpans(0, missing.length(), ImageSpan.class).length);
	}

	@Test
	public void unopenedMismatchedAndUnclosedTagsThrow() {
		// The inputs are, in order: a close with no open, a close of a different tag, crossed
		// nesting, and a tag still open at the end.
		for (final String raw : new String[]{"x[/b]", "[b]x[/i]", "[b][i]x[/b][/i]", "[u]x"}) {
			assertThrows(raw, BBCodeParser.ParseException.class, () -> BBCodeParser.parse(context, "fonts/", raw));
		}
	}
}
