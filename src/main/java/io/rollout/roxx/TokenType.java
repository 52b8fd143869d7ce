/*
 * Classifies a literal token as a string, number, boolean or undefined by matching it against each
 * constant's compiled regex; toString returns the constant's label.
 */
package io.rollout.roxx;

import java.util.Locale;
import java.util.regex.Pattern;

public enum TokenType {
    NOT_A_TYPE("NOT_A_TYPE", ""),
    STRING("StringType", "\"((\\\\.)|[^\\\\\\\\\"])*\""),
    /**
     * The pattern takes an optional minus sign, then digits, then optionally a dot followed by at
     * least one digit. So "-3.25" and "7" match, while "1." and ".5" do not.
     */
    NUMBER("NumberType", "[\\-]{0,1}\\d+[\\.]\\d+|[\\-]{0,1}\\d+"),
    BOOLEAN("BooleanType", String.format("%s|%s", "true", "false")),
    UNDEFINED("UndefinedType", "undefined");

    private final String label;
    private final Pattern pattern;

    /**
     * The token is lowercased first, so "TRUE" matches BOOLEAN, and the patterns are tried in
     * declaration order. A null token, or one that none of the patterns matches in full, gives
     * NOT_A_TYPE.
     */
    public static TokenType fromToken(final String token) {
        if (token != null) {
            final String tokenLower = token.toLowerCase(Locale.ENGLISH);

            if (STRING.pattern.matcher(tokenLower).matches()) return STRING;
            if (NUMBER.pattern.matcher(tokenLower).matches()) return NUMBER;
            if (BOOLEAN.pattern.matcher(tokenLower).matches()) return BOOLEAN;
            if (UNDEFINED.pattern.matcher(tokenLower).matches()) return UNDEFINED;
        }

        return NOT_A_TYPE;
    }

    TokenType(final String labelString, final String regex) {
        label = labelString;
        pattern = Pattern.compile(regex);
    }

    public final String toString() {
        return this.label;
    }

    public final Pattern pattern() {
        return this.pattern;
    }
}
