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

	private static <T> T span(final Spanned text, final Class<T> type, final int index, final int start, final int end) {
		final T span = text.getSpans(0, text.length(), type)[index];
		assertEquals(type.getSimpleName() + " range", start + "-" + end, text.getSpanStart(span) + "-" + text.getSpanEnd(span));
		return span;
	}

	@Test
	public void tagsGiveTheirSpansOverTheEnclosedText() throws Exception {
		final Spanned text = BBCodeParser.parse(context, "fonts/",
				"[[a[b]bo[i]it[/i][/b][u]u[/u][color=#80FF0000]c[/color][size=16sp]s[/size][font=TheSansB_TT4_App.ttf]f[/font]]]");
		assertEquals("[aboitucsf]", text.toString());
		final java.util.Set<String> styles = new java.util.TreeSet<>();
		for (final StyleSpan style : text.getSpans(0, text.length(), StyleSpan.class)) {
			styles.add(style.getStyle() + "@" + text.getSpanStart(style) + "-" + text.getSpanEnd(style));
		}
		assertEquals("[" + Typeface.BOLD + "@2-6, " + Typeface.ITALIC + "@4-6]", styles.toString());
		span(text, UnderlineSpan.class, 0, 6, 7);
		assertEquals(0x80FF0000, span(text, ForegroundColorSpan.class, 0, 7, 8).getForegroundColor());
		assertEquals((int) (16 * context.getResources().getDisplayMetrics().scaledDensity), span(text, AbsoluteSizeSpan.class, 0, 8, 9).getSize());
		final TextPaint paint = new TextPaint();
		span(text, TypefaceSpan.class, 0, 9, 10).updateDrawState(paint);
		assertSame(FontCache.loadTypeface("fonts/TheSansB_TT4_App.ttf", context), paint.getTypeface());
	}

	@Test
	public void unopenedMismatchedAndUnclosedTagsThrow() {
		for (final String raw : new String[]{"x[/b]", "[b]x[/i]", "[b][i]x[/b][/i]", "[u]x"}) {
			assertThrows(raw, BBCodeParser.ParseException.class, () -> BBCodeParser.parse(context, "fonts/", raw));
		}
	}

	@Test
	public void argumentTagsFollowedByALineBreakAreNotRecognised() {
		// FAULT (BBCodeParser.parse): the [color=], [font=], [size=] (and [img=]) patterns end in ".*$"
		// without DOTALL and are matched against the next 40 characters, so a line break within
		// them leaves the opening tag as text and its closing tag throws "opening tag missing".
		for (final String raw : new String[]{"[color=#FFFF0000]a\nb[/color]", "[size=16sp]a\nb[/size]", "[font=TheSansB_TT4_App.ttf]a\nb[/font]"}) {
			assertThrows(raw, BBCodeParser.ParseException.class, () -> BBCodeParser.parse(context, "fonts/", raw));
		}
	}
}
