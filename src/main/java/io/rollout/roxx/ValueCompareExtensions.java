/*
 * Registers ten comparison operators on the parser: four numeric ones over BigDecimal operands,
 * and six version ones that compare strings as Maven ComparableVersion values. Each handler pops
 * two values off the evaluation stack and compares the first-popped value a against the second, b.
 * It then pushes a Boolean. If either operand has the wrong type, it pushes false instead of
 * throwing. These operator names exist on the parser only after extend has been called.
 */
package io.rollout.roxx;

import io.rollout.context.Context;

import org.apache.maven.artifact.versioning.ComparableVersion;
import java.math.BigDecimal;
import java.util.Stack;

public class ValueCompareExtensions {
    private Parser parser;

    public ValueCompareExtensions(Parser parser) {
        this.parser = parser;
    }

    public void extend() {
        parser.addOperator("lt", new Parser.OperatorHandler() {
            @Override
            public final void handle(Parser parser, Stack stack, Context context) {
                // a is the value that was on top of the stack, so each result reads as "a op b",
                // with a pushed after b. An empty stack makes pop throw EmptyStackException.
                Object a = stack.pop();
                Object b = stack.pop();

                // BigDecimal.compareTo ignores scale, so 2.0 and 2.0000000000 compare equal.
                if (a instanceof BigDecimal && b instanceof BigDecimal) {
                    stack.push(((BigDecimal) a).compareTo((BigDecimal) b) == -1);
                } else {
                    stack.push(false);
                }
            }
        });

        parser.addOperator("lte", new Parser.OperatorHandler() {
            @Override
            public final void handle(Parser parser, Stack stack, Context context) {
                Object a = stack.pop();
                Object b = stack.pop();

                if (a instanceof BigDecimal && b instanceof BigDecimal) {
                    // compareTo gives -1, 0 or 1 here, so accepting -1 or 0 means a is at most b.
                    final int res = ((BigDecimal) a).compareTo((BigDecimal) b);
                    stack.push(res == -1 || res == 0);
                } else {
                    stack.push(false);
                }
            }
        });

        parser.addOperator("gt", new Parser.OperatorHandler() {
            @Override
            public final void handle(Parser parser, Stack stack, Context context) {
                Object a = stack.pop();
                Object b = stack.pop();

                if (a instanceof BigDecimal && b instanceof BigDecimal) {
                    // True only when a is strictly greater, for example a = 3 and b = 2.
                    stack.push(((BigDecimal) a).compareTo((BigDecimal) b) == 1);
                } else {
                    stack.push(false);
                }
            }
        });

        parser.addOperator("gte", new Parser.OperatorHandler() {
            @Override
            public final void handle(Parser parser, Stack stack, Context context) {
                Object a = stack.pop();
                Object b = stack.pop();

                if (a instanceof BigDecimal && b instanceof BigDecimal) {
                    final int res = ((BigDecimal) a).compareTo((BigDecimal) b);
                    stack.push(res == 1 || res == 0);
                } else {
                    stack.push(false);
                }
            }
        });

        parser.addOperator("semverNe", new Parser.OperatorHandler() {
            @Override
            public final void handle(Parser parser, Stack stack, Context context) {
                Object a = stack.pop();
                Object b = stack.pop();

                if (a instanceof String && b instanceof String) {
                    // This is the negation of ComparableVersion equality. Non-string operands
                    // still give false here, not true.
                    stack.push(!(new ComparableVersion((String) a).equals(new ComparableVersion((String) b))));
                } else {
                    stack.push(false);
                }
            }
        });

        parser.addOperator("semverEq", new Parser.OperatorHandler() {
            @Override
            public final void handle(Parser parser, Stack stack, Context context) {
                Object a = stack.pop();
                Object b = stack.pop();

                if (a instanceof String && b instanceof String) {
                    // ComparableVersion treats "1.0" and "1" as equal, so those two strings are
                    // semver-equal.
                    stack.push(new ComparableVersion((String) a).equals(new ComparableVersion((String) b)));
                } else {
                    stack.push(false);
                }
            }
        });

        parser.addOperator("semverLt", new Parser.OperatorHandler() {
            @Override
            public final void handle(Parser parser, Stack stack, Context context) {
                Object a = stack.pop();
                Object b = stack.pop();

                if (a instanceof String && b instanceof String) {
                    // Numeric version parts compare as numbers, so "1.9" is below "1.10".
                    stack.push(new ComparableVersion((String) a).compareTo(new ComparableVersion((String) b)) < 0);
                } else {
                    stack.push(false);
                }
            }
        });

        parser.addOperator("semverLte", new Parser.OperatorHandler() {
            @Override
            public final void handle(Parser parser, Stack stack, Context context) {
                Object a = stack.pop();
                Object b = stack.pop();

                if (a instanceof String && b instanceof String) {
                    final int res = new ComparableVersion((String) a).compareTo(new ComparableVersion((String) b));
                    // Zero from compareTo counts as a match, so equal versions pass.
                    stack.push(res <= 0);
                } else {
                    stack.push(false);
                }
            }
        });
        parser.addOperator("semverGt", new Parser.OperatorHandler() {
            @Override
            public final void handle(Parser parser, Stack stack, Context context) {
                Object a = stack.pop();
                Object b = stack.pop();

                if (a instanceof String && b instanceof String) {
                    // True only when version a sorts strictly after version b.
                    stack.push(new ComparableVersion((String) a).compareTo(new ComparableVersion((String) b)) > 0);
                } else {
                    stack.push(false);
                }
            }
        });

        parser.addOperator("semverGte", new Parser.OperatorHandler() {
            @Override
            public final void handle(Parser parser, Stack stack, Context context) {
                Object a = stack.pop();
                Object b = stack.pop();

                if (a instanceof String && b instanceof String) {
                    final int res = new ComparableVersion((String) a).compareTo(new ComparableVersion((String) b));
                    // Equal versions pass as well as greater ones.
                    stack.push(res >= 0);
                } else {
                    stack.push(false);
                }
            }
        });
    }

}
