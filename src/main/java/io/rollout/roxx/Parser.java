package io.rollout.roxx;

import io.rollout.context.Context;

import java.util.List;
import java.util.Stack;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Evaluates prefix expressions such as {@code lt(3, 5)}. The parser holds no operators of its
 * own; the extensions register them with {@link #addOperator}.
 */
public class Parser {
    /**
     * A concurrent map, so operators can be added while other threads evaluate.
     */
    private final ConcurrentHashMap<String, OperatorHandler> operators = new ConcurrentHashMap<String, OperatorHandler>();

    /**
     * Registers an operator. A name registered again replaces the earlier handler.
     */
    public void addOperator(String name, OperatorHandler handler) {
        operators.put(name, handler);
    }

    /**
     * Walks the tokens from the last to the first on a fresh stack: operands are pushed and
     * operators run, so an operator's first argument is the first one it pops. The value left on
     * top is the result; undefined, an unknown token or an empty stack give no value.
     */
    public EvaluationResult evaluateExpression(String expression, Context context) {
        // A fresh stack on each call means concurrent evaluations share no state.
        Stack stack = new Stack();
        // The tokenizer is given the registered names, so only those become Rator tokens.
        List<Node> tokens = new TokenizedExpression(expression, operators.keySet()).getTokens();
        // For lt(3, 5), 5 is pushed, then 3, then lt pops 3 first and 5 second.
        for (int i = tokens.size() - 1; i >= 0; i--) {
            Node node = tokens.get(i);
            if (node.getType() == Node.Type.Rator) {
                operators.get(node.getValue()).handle(this, stack, context);
            } else if (node.getType() == Node.Type.Rand) {
                stack.push(node.getValue());
            } else {
                // An unknown token still takes one stack slot, so the operators around it pop the
                // arguments they expect.
                stack.push(TokenType.UNDEFINED);
            }
        }

        // An empty expression leaves the stack empty and gives null.
        Object result = stack.isEmpty() ? null : stack.peek();
        // UNDEFINED becomes null, so every typed read of it gives null or false.
        return new EvaluationResult(result == TokenType.UNDEFINED ? null : result);
    }

    /**
     * Pops an operator's arguments from the stack and pushes its result.
     */
    public interface OperatorHandler {
        void handle(Parser parser, Stack stack, Context context);
    }
}
