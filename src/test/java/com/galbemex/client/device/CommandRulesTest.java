/*
 * Checks the frames that the command helpers send for several sub-domain ids, and the PM2.5
 * grading in WeatherHelper. Each test starts from a reset cloud with a signed-in user who has
 * bound C3. frames() hands one device, built for a chosen sub-domain id, to a lambda of helper
 * calls. It then reads back only the commands C3 received during that lambda, rendered as
 * code:[bytes], so each test compares a whole ordered list.
 */
package com.galbemex.client.device;

import com.accloud.cloudservice.ACStandIn;
import com.accloud.service.ACDeviceMsg;
import com.accloud.service.ACObject;
import com.accloud.service.ACUserDevice;
import com.galbemex.client.model.WeatherHelper;
import com.galbemex.client.model.WeatherHelper.PM_LEVEL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import yx.com.common.utils.ACCmdUtils;
import yx.com.common.utils.BaomiCmdUtils;

import static com.galbemex.client.AppDriver.*;
import static org.junit.Assert.*;

/** The command frames per sub-domain family, and the PM2.5 grading. */
@RunWith(RobolectricTestRunner.class)
public class CommandRulesTest {
    static final String C3 = "ACCF23A1B2C3";

    @Before
    public void world() {
        ACStandIn.reset();
        signIn("13900000001");
        bind("", C3);
    }

    /** C3 addressed as a device of the given sub-domain family; returns what the device received. */
    private static List<String> frames(long subDomainId, java.util.function.Consumer<ACUserDevice> send) {
        // The log size is taken first so the sublist below holds only what this call sent, not
        // anything already logged for C3.
        int before = ACStandIn.commandLog(C3).size();
        // The physical id is always C3 while the sub-domain id varies, so the one bound device can
        // be addressed as any family.
        send.accept(new ACUserDevice(1, "aircleaner", subDomainId, C3, C3, 1, 1, new ACObject()));
        // Runs pending main-thread work so the sends reach the command log before it is read.
        idle(0);
        List<String> l = new ArrayList<>();
        // Each message becomes its code, a colon and Arrays.toString of its signed bytes, e.g.
        // code 87 with content {3} gives "87:[3]".
        for (ACDeviceMsg m : ACStandIn.commandLog(C3).subList(before, ACStandIn.commandLog(C3).size())) l.add(m.getCode() + ":" + Arrays.toString(m.getContent()));
        return l;
    }

    @Test
    public void legacyFamilySendsOneByteUnderTheCommandsOwnCode() {
        // For 5562 each helper uses its own code with one content byte: sendWindSpeed with 3 gives
        // 87:[3], sendResetFilter with 100 gives 86:[100], and sendMode with 5 gives 68:[1].
        assertEquals(Arrays.asList("66:[1]", "87:[3]", "89:[2]", "86:[100]", "73:[1]", "68:[1]"), frames(5562, d -> {
            BaomiCmdUtils.sendOpenDevice(d, null);
            BaomiCmdUtils.sendWindSpeed(d, (byte) 3, null);
            BaomiCmdUtils.setShowContent(d, (byte) 2, null);
            BaomiCmdUtils.sendResetFilter(d, 100, null, null);
            BaomiCmdUtils.sendSleepMode(d, true, null);
            BaomiCmdUtils.sendMode(d, 5, null);
        }));
    }

    @Test
    public void packagedFamiliesWrapTheCommandInAFrameUnderCode64() {
        // For 5945 the open, speed, display and sleep calls all go out as six-byte frames under
        // code 64. sendMode and switchScreen still send plain frames, 68:[1] and 97:[0].
        assertEquals(Arrays.asList("64:[-53, 8, 0, 0, 1, -68]", "64:[-53, 19, 0, 0, 3, -68]", "64:[-53, 25, 0, 0, 1, -68]", "64:[-53, 18, 0, 0, 0, -68]", "68:[1]", "97:[0]"),
                frames(5945, d -> {
                    BaomiCmdUtils.sendOpenDevice(d, null);
                    BaomiCmdUtils.sendWindSpeed(d, (byte) 3, null);
                    BaomiCmdUtils.setShowContent(d, (byte) 2, null);
                    BaomiCmdUtils.sendSleepMode(d, true, null);
                    BaomiCmdUtils.sendMode(d, 5, null);
                    BaomiCmdUtils.switchScreen(d, true, null);
                }));
        // For 5946 the six-byte open frame seen under 5945 reappears nested inside a longer
        // code-64 frame.
        assertEquals(Arrays.asList("64:[-69, 0, 2, 0, 0, 0, 6, 0, -53, 8, 0, 0, 1, -68, 112, 58]", "64:[-69, 0, 2, 0, 0, 0, 5, 0, -53, 9, 0, 0, -68, -74, -12]"),
                frames(5946, d -> {
                    BaomiCmdUtils.sendOpenDevice(d, null);
                    BaomiCmdUtils.sendResetFilter(d, 100, null, null);
                }));
    }

    @Test
    public void plainCommandsNeedADeviceAndAnAddress() {
        assertEquals(Arrays.asList("72:[1]", "72:[0]"), frames(5562, d -> {
            // The boolean becomes a single content byte under the given code, 1 for true and 0 for
            // false, and the call returns true once sent.
            assertTrue(ACCmdUtils.sendSwichCmd(d, 72, true, null));
            assertTrue(ACCmdUtils.sendSwichCmd(d, 72, false, null));
            // A null device, or an empty first argument, makes sendCmd return false. Neither call
            // is logged, which is why only the two 72 frames are expected.
            assertFalse(ACCmdUtils.sendCmd(null, 66, new byte[]{1}, null));
            assertFalse(ACCmdUtils.sendCmd("", C3, 66, new byte[]{1}, null));
        }));
    }

    @Test
    public void pm25IsGradedByItsUpperBounds() {
        // Values sit on both sides of each boundary, so each grade's upper bound is pinned. For
        // example, 34 is still GREAT while 35 is GOOD, and -1 falls below every grade to NONE.
        int[] v = {-1, 0, 34, 35, 74, 75, 114, 115, 149, 150, 249, 250};
        PM_LEVEL[] l = {PM_LEVEL.NONE, PM_LEVEL.GREAT, PM_LEVEL.GREAT, PM_LEVEL.GOOD, PM_LEVEL.GOOD, PM_LEVEL.MILD, PM_LEVEL.MILD,
                PM_LEVEL.MODERATE, PM_LEVEL.MODERATE, PM_LEVEL.SEVERE, PM_LEVEL.SEVERE, PM_LEVEL.SERIOUS};
        for (int i = 0; i < v.length; i++) {
            assertEquals(l[i], WeatherHelper.getPmLevelEnum(v[i]));
            // The String overload must give the same grade as the int overload for every value.
            assertEquals(l[i], WeatherHelper.getPmLevelEnum(String.valueOf(v[i])));
        }
        // A decimal string such as 12.5 grades NONE rather than GREAT.
        assertEquals(PM_LEVEL.NONE, WeatherHelper.getPmLevelEnum("12.5"));
        // Descriptions come from the app's string resources: 80 lies in the 75–114 MILD band. A
        // non-numeric value such as "--" gets a separate text.
        assertEquals("Light pollution", WeatherHelper.getPmLevelDescription(app(), "80"));
        assertEquals("异常天气", WeatherHelper.getPmLevelDescription(app(), "--"));
        String[] g = {"g0", "g1", "g2", "g3", "g4", "g5"};
        // getGradeDesc uses inclusive bounds one above getPmLevelEnum's: 35 is still g0 and 36 is
        // g1, 250 is g4 and 251 is g5. A negative value yields an empty string.
        assertEquals("", WeatherHelper.getGradeDesc(-1, g));
        assertEquals("g0", WeatherHelper.getGradeDesc(35, g));
        assertEquals("g1", WeatherHelper.getGradeDesc(36, g));
        assertEquals("g4", WeatherHelper.getGradeDesc(250, g));
        assertEquals("g5", WeatherHelper.getGradeDesc(251, g));
    }
}
