/*
 * Turns a dotted path string into a list of ref segments, cutting it at each dot that lies outside
 * a bracketed filter. The text of a filter is found by closingBracket, split up by tokens, and
 * handed to an ExpressionParser as that segment's predicate. The tokenizer turns quoted strings
 * and numbers into literals, operator characters and keywords into plain tokens or literals, and
 * any other word into an element ref.
 */
package com.sap.cds.impl.parser;

import com.sap.cds.impl.builder.model.CqnNull;
import com.sap.cds.impl.builder.model.ElementRefImpl;
import com.sap.cds.impl.builder.model.LiteralImpl;
import com.sap.cds.impl.parser.token.CqnPlainImpl;
import com.sap.cds.impl.parser.token.RefSegmentImpl;
import com.sap.cds.ql.cqn.CqnPredicate;
import com.sap.cds.ql.cqn.CqnReference;
import com.sap.cds.ql.cqn.CqnSyntaxException;
import com.sap.cds.ql.cqn.CqnToken;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Parses a path such as "a.b.c" into ref segments. A segment may carry a filter in brackets, e.g.
 * "books[stock > 10 and author.name = 'Poe'].title"; the filter is written with refs, numbers,
 * 'strings' (a quote doubled inside), true, false, null, comparison and arithmetic operators, and,
 * or, not, in (with a list in parentheses), between and parentheses.
 */
public class PathParser {

	private static final String OPERATORS = "=<>!+-*/(),";

	private PathParser() {
	}

	/**
	 * Walks the path once, with start at the first character of the current segment. Example:
	 * "a.b[x = 1].c" adds a at the first dot, adds b with filter "x = 1" at '[', then adds c when
	 * i reaches the end. The loop runs up to i == length so that the last segment is closed there.
	 */
	public static List<CqnReference.Segment> segments(String path) {
		List<CqnReference.Segment> segments = new ArrayList<>();
		int start = 0;
		int i = 0;
		while (i <= path.length()) {
			if (i == path.length() || path.charAt(i) == '.') {
				segments.add(RefSegmentImpl.refSegment(id(path, start, i)));
				start = ++i;
			} else if (path.charAt(i) == '[') {
				int end = closingBracket(path, i);
				CqnPredicate filter = filter(path.substring(i + 1, end));
				segments.add(RefSegmentImpl.refSegment(id(path, start, i), filter));
				i = end + 1;
				// After ']' only the end or a dot may follow. start = ++i skips that dot. At the
				// end, i becomes length + 1, so the loop stops without adding an empty segment.
				if (i < path.length() && path.charAt(i) != '.') {
					throw new CqnSyntaxException("Expected '.' after filter at position " + i + " of path: " + path);
				}
				start = ++i;
			} else {
				i++;
			}
		}
		return segments;
	}

	private static String id(String path, int start, int end) {
		String id = path.substring(start, end).trim();
		// An empty path, two dots in a row, a leading or trailing dot, or a '[' with nothing
		// before it all end up here.
		if (id.isEmpty()) {
			throw new CqnSyntaxException("Empty segment at position " + start + " of path: " + path);
		}
		return id;
	}

	private static int closingBracket(String path, int open) {
		boolean quoted = false;
		for (int i = open + 1; i < path.length(); i++) {
			char c = path.charAt(i);
			// Each quote flips the state, so a doubled quote inside a string flips it twice. A ']'
			// inside quotes does not end the filter; the first ']' outside quotes does.
			if (c == '\'') {
				quoted = !quoted;
			} else if (c == ']' && !quoted) {
				return i;
			}
		}
		throw new CqnSyntaxException("Missing ']' in path: " + path);
	}

	private static CqnPredicate filter(String filter) {
		return new ExpressionParser().parsePredicate(tokens(filter));
	}

	/**
	 * Splits a filter into CQN tokens: refs, literals, and plain tokens for operators and keywords.
	 */
	private static List<CqnToken> tokens(String filter) {
		List<CqnToken> tokens = new ArrayList<>();
		int i = 0;
		while (i < filter.length()) {
			char c = filter.charAt(i);
			int start = i;
			if (Character.isWhitespace(c)) {
				i++;
			} else if (c == '\'') {
				StringBuilder text = new StringBuilder();
				while (true) {
					int quote = filter.indexOf('\'', i + 1);
					if (quote < 0) {
						throw new CqnSyntaxException("Missing closing quote in filter: " + filter);
					}
					text.append(filter, i + 1, quote);
					i = quote + 1;
					// A quote right after the closing one is an escaped quote: 'O''Brien' yields
					// O'Brien, and scanning goes on.
					if (i < filter.length() && filter.charAt(i) == '\'') {
						text.append('\'');
					} else {
						break;
					}
				}
				tokens.add(LiteralImpl.val(text.toString()));
			} else if (Character.isDigit(c)) {
				while (i < filter.length() && (Character.isDigit(filter.charAt(i)) || filter.charAt(i) == '.')) {
					i++;
				}
				tokens.add(LiteralImpl.val(number(filter.substring(start, i))));
			} else if (OPERATORS.indexOf(c) >= 0) {
				i++;
				// two-character operators: <=, >=, <>, !=
				if (i < filter.length() && (c == '<' || c == '>' || c == '!') && "=>".indexOf(filter.charAt(i)) >= 0) {
					i++;
				}
				tokens.add(CqnPlainImpl.plain(filter.substring(start, i)));
			} else if (Character.isJavaIdentifierStart(c)) {
				while (i < filter.length()
						&& (Character.isJavaIdentifierPart(filter.charAt(i)) || filter.charAt(i) == '.')) {
					i++;
				}
				tokens.add(word(filter.substring(start, i)));
			} else {
				throw new CqnSyntaxException("Unexpected character '" + c + "' in filter: " + filter);
			}
		}
		return tokens;
	}

	private static Number number(String text) {
		if (text.contains(".")) {
			return new BigDecimal(text);
		}
		long number = Long.parseLong(text);
		// Whole numbers that fit an int stay Integer and larger ones become Long, so 10 gives an
		// Integer and 3000000000 gives a Long. Text with a dot becomes BigDecimal.
		return number == (int) number ? (Number) (int) number : (Number) number;
	}

	private static CqnToken word(String word) {
		// Keywords match in any case, and the fixed locale keeps lowercasing independent of the
		// default locale. Plain keywords keep the spelling they were given. Words may contain
		// dots, so author.name becomes one element ref.
		switch (word.toLowerCase(Locale.US)) {
		case "true":
			return LiteralImpl.val(true);
		case "false":
			return LiteralImpl.val(false);
		case "null":
			return CqnNull.getInstance();
		case "and":
		case "or":
		case "not":
		case "in":
		case "between":
		case "is":
			return CqnPlainImpl.plain(word);
		default:
			return ElementRefImpl.parse(word);
		}
	}

}
