/*
 * Splits an expression string into a flat list of Node operators and operands. getTokens walks the
 * text with a StringTokenizer that also returns delimiters, and switches delimiter sets when it
 * enters or leaves a quoted string. Each piece goes through toNode and then add. The map, list and
 * key fields hold the brace or bracket literal being built, so add can route values into it
 * instead of the output list; getTokens clears them at the start of each call.
 */
package io.rollout.roxx;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Tokenize an expression
 *
 */
public class TokenizedExpression {

    private final String expression;
    private final Set<String> operators;

    private ArrayList tokens;
    private ArrayList list;
    private ConcurrentHashMap map;
    /**
     * Pending map key: add sets it from one node, stores the next node's value under it, then
     * clears it again.
     */
    private String key;

    public List<Node> getTokens() {
        String expr = expression;
        tokens = new ArrayList<>();
        this.map = null;
        this.list = null;
        this.key = null;

        boolean isInString = false;
        String token = null;
        String delims = "{}[]():, \t\r\n\"";
        // Escaped quotes are swapped for a placeholder so the tokenizer does not treat them as
        // string boundaries. The placeholder is turned back into an escaped quote when string text
        // is emitted.
        expr = expr.replace("\\\"", "\\RO_Q");
        StringTokenizer st = new StringTokenizer(expr, delims, true);

        while (st.hasMoreTokens()) {
            String prev = token;
            // Passing delims changes the tokenizer's delimiter set for this call and for all later
            // calls, which is how the string-mode switch below takes effect.
            token = st.nextToken(delims);

            if (!isInString && token.equals("{")) {
                this.map = new ConcurrentHashMap();
            } else if (!isInString && token.equals("}")) {
                ConcurrentHashMap map = this.map;
                this.map = null;
                add(toNode(map));
            } else if (!isInString && token.equals("[")) {
                this.list = new ArrayList();
            } else if (!isInString && token.equals("]")) {
                ArrayList list = this.list;
                this.list = null;
                add(toNode(list));
            } else if (token.equals("\"")) {
                // two quotes in a row form an empty string literal
                if ("\"".equals(prev)) {
                    add(toNode("\"\""));
                }

                isInString = !isInString;

                if (isInString) {
                    // Inside a string only a quote ends a token, so spaces, colons, commas and
                    // brackets stay part of the text.
                    delims = "\"";
                } else {
                    delims = "{}[]():, \t\r\n\"";
                }

            } else {
                // inside a string literal the raw text is kept as an operand
                if (delims.equals("\"")) {
                    add(new Node(Node.Type.Rand, token.replace("\\RO_Q", "\\\"")));
                } else if (!"{}[]():, \t\r\n\"".contains(token)) {
                    add(toNode(token));
                }
            }
        }

        return tokens;
    }

    public String getExpression() {
        return expression;
    }

    public TokenizedExpression(String expr, Set<String> operators) {
        this.expression = expr;
        this.operators = operators;
    }

    /**
     * An open map takes nodes in key, value pairs. For example, '{"a": 1}' sets key to "a", then
     * stores 1.0000000000 under it and clears key. An open list just collects values, and
     * otherwise the node goes to the output.
     */
    private void add(Node node) {
        // for hashes
        if (map != null && key == null) {
            key = node.getValue().toString();
        } else if (map != null && key != null) {
            map.put(key, node.getValue());
            key = null;
        } else if (list != null) {
            list.add(node.getValue());
        } else {
            tokens.add(node);
        }
    }


    private Node toNode(Object o) {
        if (o instanceof ArrayList) {
            return new Node(Node.Type.Rand, o);
        }
        if (o instanceof ConcurrentHashMap) {
            return new Node(Node.Type.Rand, o);
        }
        // Operator names are checked before the literal types, so any token in operators becomes a
        // Rator.
        if (operators.contains(o)) {
            return new Node(Node.Type.Rator, o);
        }

        if (o instanceof String) {
            String operandStr = (String) o;
            TokenType tokenType = TokenType.fromToken(operandStr);

            if (operandStr.equals("true")) {
                return new Node(Node.Type.Rand, true);
            }

            if (operandStr.equals("false")) {
                return new Node(Node.Type.Rand, false);
            }

            if (operandStr.equals("undefined")) {
                return new Node(Node.Type.Rand, TokenType.UNDEFINED);
            }

            if (tokenType == TokenType.STRING) {
                // Strips the surrounding quotes, so the two-quote empty literal becomes an empty
                // string.
                return new Node(Node.Type.Rand, operandStr.substring(1, operandStr.length() - 1));
            }

            if (tokenType == TokenType.NUMBER) {
                try {
                    // Numbers are normalised to scale 10 with half-up rounding, so "2.5" becomes
                    // 2.5000000000.
                    return new Node(Node.Type.Rand, new BigDecimal(operandStr).setScale(10, BigDecimal.ROUND_HALF_UP));
                } catch (NumberFormatException nfe) {
                    throw new IllegalArgumentException(String.format("Excepted Number, got '%s' (%s)", operandStr, TokenType.fromToken(operandStr)));
                }
            }

        }

        // Anything left unmatched, such as a bare word not in operators, becomes an Unknown node
        // with a null value.
        return new Node(Node.Type.Unknown, null);
    }
}
