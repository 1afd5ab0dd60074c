/*
 * Turns text with bracketed markup tags into a styled Spanned by scanning the input once from left
 * to right. Plain characters are copied to an output builder. Each opening tag pushes a record
 * onto a stack holding the current output offset, the closing tag it expects and a span object,
 * and the matching closing tag pops that record and passes its range to applySpan. Doubled
 * brackets stand for literal ones and unrecognised bracket text is copied as is. Mismatched,
 * unopened or unclosed tags raise ParseException.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.UnderlineSpan;

import java.util.EmptyStackException;
import java.util.Stack;

final public class BBCodeParser {

	/**
	 * Returns the builder itself. assetPath is prefixed to font names, and context supplies
	 * resources, screen density and the package name for image lookups.
	 */
	public static Spanned parse(Context context, String assetPath, CharSequence raw) throws ParseException {

		final SpannableStringBuilder focus = new SpannableStringBuilder();
		final Stack<SpanTag> spanStack = new Stack<SpanTag>();
		final int length = raw.length();

		int index = 0;
		while (index < length) {
			char c = raw.charAt(index);
			switch (c) {
				case '[':
					// Tags are matched against a window of at most 40 characters starting at the
					// current '['; near the end the window runs only to the end of raw. So a tag,
					// or a font or image name, that does not close within 40 characters is not
					// recognised.
					CharSequence chSeq = index + 40 < length ? raw.subSequence(index, index + 40) : raw.subSequence(index, index + length - index);
					String tag = chSeq.toString();
					// A doubled '[' is the escape for one literal '['.
					if (tag.startsWith("[[")) {
						focus.append('[');
						index += 2;
						break;
					} else if (tag.startsWith("[b]")) {
						final StyleSpan span = new StyleSpan(Typeface.BOLD);
						// Records where the styled text starts in the output, not in raw, since
						// tag text is never copied.
						spanStack.push(new SpanTag(focus.length(), "[/b]", span));
						index += 3;
						break;
					} else if (tag.startsWith("[/b]")) {
						SpanTag spanTag;
						try {
							spanTag = spanStack.pop();
						} catch (EmptyStackException e) {
							throw new ParseException("[/b] unexpected (opening tag missing)", e);
						}
						// Tags must nest strictly. In [b][i]x[/b][/i], the [/b] pops the [/i]
						// record and throws, while [b][i]x[/i][/b] applies both spans.
						if (!"[/b]".equals(spanTag.closingTag)) {
							throw new ParseException("[/b] unexpected");
						}
						index += 4;
						applySpan(focus, spanTag.start, focus.length(), spanTag.span);
						break;
					} else if (tag.startsWith("[i]")) {
						final StyleSpan span = new StyleSpan(Typeface.ITALIC);
						spanStack.push(new SpanTag(focus.length(), "[/i]", span));
						index += 3;
						break;
					} else if (tag.startsWith("[/i]")) {
						SpanTag spanTag;
						try {
							spanTag = spanStack.pop();
						} catch (EmptyStackException e) {
							throw new ParseException("[/i] unexpected (opening tag missing)", e);
						}
						if (!"[/i]".equals(spanTag.closingTag)) {
							throw new ParseException("[/i] unexpected");
						}
						index += 4;
						applySpan(focus, spanTag.start, focus.length(), spanTag.span);
						break;
					} else if (tag.startsWith("[u]")) {
						final UnderlineSpan span = new UnderlineSpan();
						spanStack.push(new SpanTag(focus.length(), "[/u]", span));
						index += 3;
						break;
					} else if (tag.startsWith("[/u]")) {
						SpanTag spanTag;
						try {
							spanTag = spanStack.pop();
						} catch (EmptyStackException e) {
							throw new ParseException("[/u] unexpected (opening tag missing)", e);
						}
						if (!"[/u]".equals(spanTag.closingTag)) {
							throw new ParseException("[/u] unexpected");
						}
						index += 4;
						applySpan(focus, spanTag.start, focus.length(), spanTag.span);
						break;
					} else if (tag.startsWith("[s]")) {
						final StrikethroughSpan span = new StrikethroughSpan();
						spanStack.push(new SpanTag(focus.length(), "[/s]", span));
						index += 3;
						break;
					} else if (tag.startsWith("[/s]")) {
						SpanTag spanTag;
						try {
							spanTag = spanStack.pop();
						} catch (EmptyStackException e) {
							throw new ParseException("[/s] unexpected (opening tag missing)", e);
						}
						if (!"[/s]".equals(spanTag.closingTag)) {
							throw new ParseException("[/s] unexpected");
						}
						index += 4;
						applySpan(focus, spanTag.start, focus.length(), spanTag.span);
						break;
					} else if (tag.startsWith("[sup]")) {
						final SuperscriptSpan span = new SuperscriptSpan();
						spanStack.push(new SpanTag(focus.length(), "[/sup]", span));
						index += 5;
						break;
					} else if (tag.startsWith("[/sup]")) {
						SpanTag spanTag;
						try {
							spanTag = spanStack.pop();
						} catch (EmptyStackException e) {
							throw new ParseException("[/sup] unexpected (opening tag missing)", e);
						}
						if (!"[/sup]".equals(spanTag.closingTag)) {
							throw new ParseException("[/sup] unexpected");
						}
						index += 6;
						applySpan(focus, spanTag.start, focus.length(), spanTag.span);
						break;
					} else if (tag.startsWith("[sub]")) {
						final SubscriptSpan span = new SubscriptSpan();
						spanStack.push(new SpanTag(focus.length(), "[/sub]", span));
						index += 5;
						break;
					} else if (tag.startsWith("[/sub]")) {
						SpanTag spanTag;
						try {
							spanTag = spanStack.pop();
						} catch (EmptyStackException e) {
							throw new ParseException("[/sub] unexpected (opening tag missing)", e);
						}
						if (!"[/sub]".equals(spanTag.closingTag)) {
							throw new ParseException("[/sub] unexpected");
						}
						index += 6;
						applySpan(focus, spanTag.start, focus.length(), spanTag.span);
						break;
					} else if (tag.matches("(?s)^\\[color=#[0-9a-fA-F]{8}\\].*$")) {
						// The regex guarantees exactly eight hex digits, so substring(7, 16) is
						// the '#' plus those digits, which Color.parseColor reads as alpha then
						// RGB. The 17 skipped characters are '[color=' (7), '#' (1), the digits
						// (8) and ']' (1).
						int color = Color.parseColor(tag.substring(7, 16));
						final ForegroundColorSpan span = new ForegroundColorSpan(color);
						spanStack.push(new SpanTag(focus.length(), "[/color]", span));
						index += 17;
						break;
					} else if (tag.startsWith("[/color]")) {
						SpanTag spanTag;
						try {
							spanTag = spanStack.pop();
						} catch (EmptyStackException e) {
							throw new ParseException("[/color] unexpected (opening tag missing)", e);
						}
						if (!"[/color]".equals(spanTag.closingTag)) {
							throw new ParseException("[/color] unexpected");
						}
						index += 8;
						applySpan(focus, spanTag.start, focus.length(), spanTag.span);
						break;
					} else if (tag.matches("(?s)^\\[font=[^\\]]+\\].*$")) {
						// The name runs from just after '[font=' to the first ']' and cannot be
						// empty. For example, [font=a.ttf] gives a.ttf, which is appended to
						// assetPath unchanged, and index skips 6 + 5 + 1 = 12 characters.
						int closeIndex = tag.indexOf("]");
						final String fontName = tag.substring(6, closeIndex);
						final Typeface typeface = FontCache.loadTypeface(assetPath + fontName, context);
						final TypefaceSpan span = new TypefaceSpan(typeface);
						spanStack.push(new SpanTag(focus.length(), "[/font]", span));
						index += 6 + fontName.length() + 1;
						break;
					} else if (tag.startsWith("[/font]")) {
						SpanTag spanTag;
						try {
							spanTag = spanStack.pop();
						} catch (EmptyStackException e) {
							throw new ParseException("[/font] unexpected (opening tag missing)", e);
						}
						if (!"[/font]".equals(spanTag.closingTag)) {
							throw new ParseException("[/font] unexpected");
						}
						index += 7;
						applySpan(focus, spanTag.start, focus.length(), spanTag.span);
						break;
					} else if (tag.matches("(?s)^\\[size=\\d{1,3}sp\\].*$")) {
						int closeIndex = tag.indexOf("sp]");
						String valueString = tag.substring(6, closeIndex);
						// A value of one to three digits in sp is multiplied by the display's
						// scaledDensity and truncated. For example, [size=14sp] at scaledDensity
						// 2.0 gives 28, and index advances 6 + 2 + 3 = 11, the tag's length.
						int size = (int) (Integer.parseInt(valueString) * context.getResources().getDisplayMetrics().scaledDensity);
						final AbsoluteSizeSpan span = new AbsoluteSizeSpan(size);
						spanStack.push(new SpanTag(focus.length(), "[/size]", span));
						index += 6 + valueString.length() + 3;
						break;
					} else if (tag.startsWith("[/size]")) {
						SpanTag spanTag;
						try {
							spanTag = spanStack.pop();
						} catch (EmptyStackException e) {
							throw new ParseException("[/size] unexpected (opening tag missing)", e);
						}
						if (!"[/size]".equals(spanTag.closingTag)) {
							throw new ParseException("[/size] unexpected");
						}
						index += 7;
						applySpan(focus, spanTag.start, focus.length(), spanTag.span);
						break;
					} else if (tag.matches("(?s)^\\[img=[^\\]]+\\].*$")) {
						int closeIndex = tag.indexOf("]");
						final String valueString = tag.substring(5, closeIndex);
						final Resources resources = context.getResources();
						// The name is looked up as a drawable in this app's own package; whether
						// it can be loaded is only checked in applySpan when the closing tag
						// arrives.
						final int resourceId = resources.getIdentifier(valueString, "drawable", context.getPackageName());
						final ImageSpan span = new ImageSpan(context, resourceId, ImageSpan.ALIGN_BASELINE);
						spanStack.push(new SpanTag(focus.length(), "[/img]", span));
						index += 5 + valueString.length() + 1;
						break;
					} else if (tag.startsWith("[/img]")) {
						SpanTag spanTag;
						try {
							spanTag = spanStack.pop();
						} catch (EmptyStackException e) {
							throw new ParseException("[/img] unexpected (opening tag missing)", e);
						}
						if (!"[/img]".equals(spanTag.closingTag)) {
							throw new ParseException("[/img] unexpected");
						}
						index += 6;
						// A space is appended before the span is applied so the image always
						// covers at least one character, even for [img=x][/img] with nothing
						// between the tags.
						focus.append(' ');
						applySpan(focus, spanTag.start, focus.length(), spanTag.span);
						break;
					}
				// A '[' that matched no tag above has no break, so it falls through here and then
				// to default. It is copied literally, and the rest of the unrecognised tag text
				// follows as plain characters.
				case ']':
					// A doubled ']' becomes one ']'; a single ']' reaches default and is copied as
					// is.
					if (c == ']' && index + 1 < length && raw.charAt(index + 1) == ']') {
						focus.append(']');
						index += 2;
						break;
					}
				default:
					focus.append(raw.charAt(index));
					index++;
			}
		}

		// Any tag left open is an error, but only the innermost one is named in the message.
		if (!spanStack.isEmpty()) {
			SpanTag top = spanStack.lastElement();
			throw new ParseException("Closing tag missing: " + top.closingTag);
		}

		return focus;
	}

	/**
	 * Attaches span to sb over [start, end), where start equals end if nothing was written between
	 * the tags. Setting the same span object again replaces its earlier range and flags. So the
	 * zero-width INCLUSIVE_EXCLUSIVE placement is overwritten by the final EXCLUSIVE_EXCLUSIVE
	 * one, or removed when no image can be loaded.
	 */
	private static void applySpan(SpannableStringBuilder sb, int start, int end, Object span) {
		sb.setSpan(span, start, start, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		// The exact class is compared, so a subclass of ImageSpan takes the plain path with no
		// drawable check.
		if (span.getClass() != ImageSpan.class) {
			sb.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			final Drawable drawable = ((ImageSpan) span).getDrawable();
			// Without a drawable of that name the text stays, with no image over it.
			if (drawable == null) {
				sb.removeSpan(span);
				return;
			}
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			sb.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	/**
	 * A checked exception for malformed markup. When raised on a closing tag with an empty stack,
	 * it carries the EmptyStackException as its cause.
	 */
	public static final class ParseException extends Exception {

		public ParseException() {
			super();
		}

		public ParseException(String detailMessage) {
			super(detailMessage);
		}

		public ParseException(String detailMessage, Throwable throwable) {
			super(detailMessage, throwable);
		}

	}

	/**
	 * The open-tag record kept on the stack. start is the output offset where the tag opened,
	 * closingTag is the exact text that must close it, and span is the object applied on close.
	 */
	final static class SpanTag {

		public int start;
		public String closingTag;
		public Object span;

		public SpanTag(int start, String closingTag, Object span) {
			this.start = start;
			this.closingTag = closingTag;
			this.span = span;
		}

	}

}
