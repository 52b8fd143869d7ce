/*
 * Registers the experiment operators on a Parser so expressions can bucket users by a hashed seed
 * and test target-group membership. Each handler pops its operands off the evaluation stack,
 * topmost first, and pushes one result. The target-group checks consult the repository and the
 * link archive passed in at construction.
 */
package io.rollout.experiments.roxx;

import io.rollout.context.Context;
import io.rollout.experiments.TargetGroupLinkArchiver;
import io.rollout.experiments.TargetGroupsRepository;
import io.rollout.flags.models.TargetGroupModel;
import io.rollout.hashing.MD5;
import io.rollout.roxx.Parser;

import java.math.BigDecimal;
import java.util.Stack;

public class ExperimentsExtensions {
    private Parser parser;
    private TargetGroupsRepository targetGroupsRepository;
    private TargetGroupLinkArchiver targetGroupLinkArchiver;

    public ExperimentsExtensions(
            Parser parser,
            TargetGroupsRepository targetGroupsRepository,
            TargetGroupLinkArchiver targetGroupLinkArchiver) {

        this.parser = parser;
        this.targetGroupsRepository = targetGroupsRepository;
        this.targetGroupLinkArchiver = targetGroupLinkArchiver;
    }

    public void extend() {
        parser.addOperator("mergeSeed", new Parser.OperatorHandler() {
            @Override
            public void handle(Parser parser, Stack stack, Context context) {
                // The top of the stack is the seed and the entry beneath it is the id; with seed
                // exp1 and id u42 the result is exp1.u42.
                String seed = (String) stack.pop();
                String id = (String) stack.pop();

                stack.push(String.format("%s.%s", seed, id));
            }
        });

        parser.addOperator("isInPercentage", new Parser.OperatorHandler() {
            @Override
            public void handle(Parser parser, Stack stack, Context context) {
                double percentage = ((BigDecimal) stack.pop()).doubleValue();
                String seed = (String) stack.pop();

                // Masking keeps the low 32 bits as a non-negative number, so a hash of -1 becomes
                // 4294967295.
                long integerHash = MD5.hashAsInt(seed) & 0xffffffffL;

                // Dividing by 2^32-1 maps the hash into [0, 1]; for example 2147483648 gives about
                // 0.50000000012, which fails a percentage of 0.5.
                double value = integerHash / (Math.pow(2, 32) - 1);
                // Only the largest hash reaches exactly 1, and folding it to 0 keeps every value
                // in [0, 1).
                if (value == 1)
                    value = 0;
                boolean result = value <= percentage;
                stack.push(result);
            }
        });

        parser.addOperator("isInPercentageRange", new Parser.OperatorHandler() {
            @Override
            public void handle(Parser parser, Stack stack, Context context) {
                // Operands pop as left bound, then right bound, then seed. The test is half-open,
                // so a value equal to rightRange falls outside.
                double leftRange = ((BigDecimal) stack.pop()).doubleValue();
                double rightRange = ((BigDecimal) stack.pop()).doubleValue();
                String seed = (String) stack.pop();

                long integerHash = MD5.hashAsInt(seed) & 0xffffffffL;

                double value = integerHash / (Math.pow(2, 32) - 1);
                if (value == 1)
                    value = 0;
                boolean result = value >= leftRange && value < rightRange;
                stack.push(result);
            }
        });

        parser.addOperator("isInTargetGroup", new Parser.OperatorHandler() {
            @Override
            public void handle(Parser parser, Stack stack, Context context) {
                String targetGroupId = (String)stack.pop();
                // The repository matches the id without regard to case, and an unknown id pushes
                // false instead of failing.
                TargetGroupModel targetGroupModel = targetGroupsRepository.getTargetGroupById(targetGroupId);
                if (targetGroupModel == null) {
                    stack.push(false);
                } else {
                    // The group's stored condition is evaluated with the same parser and context
                    // as the calling expression.
                    boolean expressionResult = parser.evaluateExpression(targetGroupModel.getCondition(), context).boolValue();
                    stack.push(expressionResult);
                }

            }
        });

        parser.addOperator("isTargetGroupPaired", new Parser.OperatorHandler() {
            @Override
            public void handle(Parser parser, Stack stack, Context context) {
                String targetGroupId = (String) stack.pop();
                // Pairing is read from the archived link list, so an id that was never added
                // yields false.
                stack.push(targetGroupLinkArchiver.isTargetGroupLinkPairedWith(targetGroupId));

            }
        });
    }
}
