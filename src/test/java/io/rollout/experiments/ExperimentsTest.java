/*
 * Exercises the experiment operators on a bare parser, without Core: seeds, percentages, target
 * group membership and pairing, plus the repository and the archived links. JUnit makes a new
 * instance for each test, so each gets a fresh parser and repository. Each also gets a link
 * archiver over a temporary file, which restartLinks can reopen as after a restart.
 */
package io.rollout.experiments;

import io.rollout.experiments.roxx.ExperimentsExtensions;
import io.rollout.flags.models.TargetGroupModel;
import io.rollout.hashing.MD5;
import io.rollout.io.FileObjectsArchive;
import io.rollout.roxx.Parser;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ExperimentsTest {
    @TempDir
    File folder;

    private final Parser parser = new Parser();
    private final TargetGroupsRepository groups = new TargetGroupsRepository();
    private TargetGroupLinkArchiver links;

    /**
     * A new archiver over the same file reads back what earlier archivers stored.
     */
    private TargetGroupLinkArchiver restartLinks() {
        return new TargetGroupLinkArchiver(new FileObjectsArchive(new File(folder, "archive.json")));
    }

    @BeforeEach
    void setup() {
        links = restartLinks();
        new ExperimentsExtensions(parser, groups, links).extend();
    }

    private String eval(String expression) {
        // No context is passed; the operators used here need none.
        return parser.evaluateExpression(expression, null).stringValue();
    }

    @Test
    void experimentOperatorsPlaceASeedAndMatchTargetGroups() {
        // A percentage of 1 takes in this seed, so tg1's condition holds.
        groups.addTargetGroup(new TargetGroupModel("tg1", "members", "isInPercentage(1, mergeSeed(\"s1\", \"u7\"))"));
        assertEquals("s1.u7", eval("mergeSeed(\"s1\", \"u7\")"));
        // Lookup by id ignores case, while a group's name is not accepted as its id.
        assertEquals("true", eval("isInTargetGroup(\"TG1\")"));
        assertEquals("false", eval("isInTargetGroup(\"members\")"));
        assertEquals("false", eval("isTargetGroupPaired(\"tg1\")"));
        links.addTargetGroupLink("tg1");
        assertEquals("true", eval("isTargetGroupPaired(\"tg1\")"));
    }

    @Test
    void percentagesReadTheSeedsHashAsAnUnsignedFraction() {
        // As a signed int the hash is negative; read unsigned it is 4128327956, and dividing by
        // 2^32 gives the fraction in the comment below.
        assertEquals(0xf6114914, MD5.hashAsInt("s1.u7"));
        // "s1.u7" hashes to 0.9612 of the range
        assertEquals("false", eval("isInPercentage(0.96, \"s1.u7\")"));
        // 0.9612 falls under 0.97 but not under 0.96, so only the larger percentage takes the seed
        // in.
        assertEquals("true", eval("isInPercentage(0.97, \"s1.u7\")"));
        // Only the range from 0.96 to 0.97 holds 0.9612; the other two ranges lie wholly below or
        // above it.
        assertEquals("true", eval("isInPercentageRange(0.96, 0.97, \"s1.u7\")"));
        assertEquals("false", eval("isInPercentageRange(0.9, 0.96, \"s1.u7\")"));
        assertEquals("false", eval("isInPercentageRange(0.97, 1, \"s1.u7\")"));
    }

    @Test
    void repositoryAddsReplacesMergesAndFindsGroups() {
        // After a second group named a is added, the name finds id2 and id1 is no longer found by
        // id.
        groups.addTargetGroup(new TargetGroupModel("id1", "a", "true"));
        groups.addTargetGroup(new TargetGroupModel("id2", "a", "false"));
        // The list form keeps the groups already held, while the map form below replaces them all.
        groups.setTargetGroups(Arrays.asList(new TargetGroupModel("id3", "b", "true")));
        assertEquals("id2", groups.getTargetGroupByName("a").getId());
        assertEquals("b", groups.getTargetGroupById("ID3").getName());
        assertNull(groups.getTargetGroupById("id1"));

        groups.setTargetGroups(new ConcurrentHashMap<String, TargetGroupModel>());
        assertNull(groups.getTargetGroupByName("a"));
    }

    @Test
    void linksAreFoundAgainAfterARestart() {
        restartLinks().addTargetGroupLink("tg1");
        TargetGroupLinkArchiver restarted = restartLinks();
        // The link was written by one archiver and is found by another over the same file.
        assertTrue(restarted.isTargetGroupLinkPairedWith("tg1"));
        assertFalse(restarted.isTargetGroupLinkPairedWith("tg2"));
    }
}
