/*
 * Checks the order storage against Robolectric's app files. Each test first drops the shared
 * instance, so it starts from the files alone. It saves OrderBox values under msg ids and reads
 * them back through loadOrderBoxes, orderExists, msgIdExists and getSimpleOrderCount. The cases
 * cover a full round trip, border ids across a restart, the split between simple and border
 * orders, msg id bookkeeping and a damaged file that must be skipped.
 */
package ru.zenrenix.www.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeSet;

import ru.zenrenix.www.Core;
import ru.zenrenix.www.misc.OrderBox;
import ru.zenrenix.www.misc.PaymentInfo;
import ru.zenrenix.www.misc.RoutePoint;

@RunWith(RobolectricTestRunner.class)
public class OrderStorageTest {
    private OrderStorage mStorage;

    /** Drops the process-wide instance, as a restart of the app does. */
    @Before
    public void restart() throws Exception {
        // setAccessible lets the test write the field whatever its access. Setting it to null
        // makes the next getInstance build a new object, while the files on disk stay, so state
        // cannot leak in from an earlier test's instance.
        Field instance = OrderStorage.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        mStorage = OrderStorage.getInstance();
    }

    /**
     * Only the id and the kind are set; every other field keeps the OrderBox defaults.
     */
    private static OrderBox order(int orderId, boolean border) {
        OrderBox orderBox = new OrderBox();
        orderBox.setOrderId(orderId);
        orderBox.setBorder(border);
        return orderBox;
    }

    /**
     * A TreeSet drops the load order, which can follow the directory listing, so assertEquals
     * compares plain sets of ids.
     */
    private TreeSet<Integer> loadedIds() {
        TreeSet<Integer> ids = new TreeSet<>();
        for (OrderBox orderBox : mStorage.loadOrderBoxes()) {
            ids.add(orderBox.getOrderId());
        }
        return ids;
    }

    @Test
    public void savedOrderLoadsBackWhole() {
        // Every field gets its own distinct value, so a field lost or swapped on its way through
        // the file fails an assertion.
        OrderBox orderBox = order(42, false);
        orderBox.setCashSum(1.5f);
        orderBox.setCashlessSum(2.5f);
        orderBox.setBonusSum(3.5f);
        orderBox.setBankCardSum(4.5f);
        orderBox.setSum(5.5f);
        orderBox.setTotalSum(6.5f);
        orderBox.setCostForDriver(7.5f);
        orderBox.setOrderBillExtra("extra");
        orderBox.setOrderTripDistance(12.25);
        orderBox.setOrderTripTime(600L);
        orderBox.setStartTime(1000L);
        orderBox.setFinishTime(2000L);
        orderBox.setTariffId(3);
        PaymentInfo payment = new PaymentInfo();
        payment.amount = 99.5f;
        payment.phone = "+70000000000";
        payment.approval = "A1";
        payment.payment = "P1";
        payment.pan = "4111";
        payment.cardType = 2;
        payment.date = 20261218;
        orderBox.getCashlessPayment().add(payment);
        orderBox.getSource().name = "Lenina 1";
        orderBox.getSource().lat = 55.1;
        orderBox.getSource().lon = 37.1;
        RoutePoint stop = new RoutePoint();
        stop.name = "Mira 5";
        stop.lat = 55.2;
        stop.lon = 37.2;
        stop.time = 300L;
        orderBox.getStops().add(stop);
        orderBox.getStopDurations().add(120);
        orderBox.getDestination().name = "Airport";
        orderBox.getDestination().lat = 55.9;
        orderBox.getDestination().lon = 37.9;
        orderBox.setOrderSuccess(true);
        orderBox.setUseOnlyOperSum(true);
        orderBox.setTaximeterLog("log");
        orderBox.setBorderGuid("guid");

        // Msg 7 is passed here rather than set on the box, and the loaded box must report it.
        mStorage.saveOrderBox(7, orderBox);
        ArrayList<OrderBox> loaded = mStorage.loadOrderBoxes();

        assertEquals(1, loaded.size());
        OrderBox box = loaded.get(0);
        assertEquals(42, box.getOrderId());
        assertEquals(7, box.getOrderMsgId());
        assertFalse(box.isBorder());
        // A delta of 0 demands bit-exact values; the x.5 sums are exact in float, and the doubles
        // must come back unchanged.
        assertEquals(1.5f, box.getCashSum(), 0f);
        assertEquals(2.5f, box.getCashlessSum(), 0f);
        assertEquals(3.5f, box.getBonusSum(), 0f);
        assertEquals(4.5f, box.getBankCardSum(), 0f);
        assertEquals(5.5f, box.getSum(), 0f);
        assertEquals(6.5f, box.getTotalSum(), 0f);
        assertEquals(7.5f, box.getCostForDriver(), 0f);
        assertEquals("extra", box.getOrderBillExtra());
        assertEquals(12.25, box.getOrderTripDistance(), 0);
        assertEquals(600L, box.getOrderTripTime());
        assertEquals(1000L, box.getStartTime());
        assertEquals(2000L, box.getFinishTime());
        assertEquals(3, box.getTariffId());
        PaymentInfo info = box.getCashlessPayment().get(0);
        assertEquals(1, box.getCashlessPayment().size());
        assertEquals(99.5f, info.amount, 0f);
        // Compares the four strings in one assertion, in field order.
        assertEquals(Arrays.asList("+70000000000", "A1", "P1", "4111"),
                Arrays.asList(info.phone, info.approval, info.payment, info.pan));
        assertEquals(2, info.cardType);
        assertEquals(20261218, info.date);
        assertEquals("Lenina 1", box.getSource().name);
        assertEquals(55.1, box.getSource().lat, 0);
        assertEquals(37.1, box.getSource().lon, 0);
        assertEquals(1, box.getStops().size());
        assertEquals("Mira 5", box.getStops().get(0).name);
        assertEquals(55.2, box.getStops().get(0).lat, 0);
        assertEquals(37.2, box.getStops().get(0).lon, 0);
        assertEquals(300L, box.getStops().get(0).time);
        assertEquals(Arrays.asList(120), box.getStopDurations());
        assertEquals("Airport", box.getDestination().name);
        assertEquals(55.9, box.getDestination().lat, 0);
        assertEquals(37.9, box.getDestination().lon, 0);
        assertTrue(box.getOrderSuccess());
        assertTrue(box.getUseOnlyOperSum());
        assertEquals("log", box.getTaximeterLog());
        assertEquals("guid", box.getBorderGuid());
    }

    @Test
    public void borderOrdersGetNewIdsAlsoAfterRestart() throws Exception {
        // Three border orders saved with id -1 must come back as ids 1, 2 and 3, and order 2 must
        // have the file 2.tb in the app's files directory.
        for (int msgId = 1; msgId <= 3; msgId++) {
            mStorage.saveOrderBox(msgId, order(-1, true));
        }
        assertEquals(new TreeSet<>(Arrays.asList(1, 2, 3)), loadedIds());
        assertTrue(new File(Core.getApplication().getFilesDir(), "2.tb").exists());

        // Left with 2.tb and 3.tb, whichever the directory lists first.
        mStorage.removeOrder(1, 1, true);
        // After the restart only the files remain. With 2 and 3 left, the next two saves must get
        // 4 and 5, so a new id neither reuses 1 nor clashes with 2 or 3.
        restart();
        mStorage.saveOrderBox(4, order(-1, true));
        mStorage.saveOrderBox(5, order(-1, true));

        assertEquals(new TreeSet<>(Arrays.asList(2, 3, 4, 5)), loadedIds());
    }

    @Test
    public void orderExistsOnlyForSavedSimpleOrders() {
        // orderExists must report only simple orders: 10 is found, 12 was never saved, and 11 is a
        // border order.
        mStorage.saveOrderBox(1, order(10, false));
        mStorage.saveOrderBox(2, order(11, true));

        assertTrue(mStorage.orderExists(10));
        assertFalse(mStorage.orderExists(12));
        assertFalse(mStorage.orderExists(11));
    }

    @Test
    public void removeOrderDeletesOnlyTheFileOfItsType() {
        mStorage.saveOrderBox(1, order(10, false));
        mStorage.saveOrderBox(2, order(11, true));

        // The third argument picks the kind; removing border order 11 as simple must leave both
        // orders loading.
        mStorage.removeOrder(2, 11, false);
        assertEquals(new TreeSet<>(Arrays.asList(10, 11)), loadedIds());

        // Removing 10 as simple must end both its orderExists lookup and its load.
        mStorage.removeOrder(1, 10, false);
        assertFalse(mStorage.orderExists(10));
        assertEquals(new TreeSet<>(Arrays.asList(11)), loadedIds());
    }

    @Test
    public void simpleOrderCountLeavesBorderOrdersOut() {
        mStorage.saveOrderBox(1, order(10, false));
        mStorage.saveOrderBox(2, order(11, false));
        // The border order is saved too but must not add to the count.
        mStorage.saveOrderBox(3, order(-1, true));

        assertEquals(2, mStorage.getSimpleOrderCount());
    }

    @Test
    public void msgIdIsRecordedOnSaveAndRemovedByValue() {
        // Msg 0 is saved after 5. If removal took 0 as a position, it would hit the first entry,
        // and the checks that 5 stays and 0 goes would catch it.
        mStorage.saveOrderBox(5, order(10, false));
        mStorage.saveOrderBox(0, order(11, false));
        assertTrue(mStorage.msgIdExists(5));
        assertFalse(mStorage.msgIdExists(6));

        mStorage.removeOrder(0, 11, false);
        assertTrue(mStorage.msgIdExists(5));
        assertFalse(mStorage.msgIdExists(0));
    }

    @Test
    public void brokenOrderFileIsSkippedOnLoad() throws Exception {
        mStorage.saveOrderBox(1, order(10, false));
        // Three arbitrary bytes in 20.ts make a file that cannot be read as an order; loading must
        // skip it without failing and still return order 10.
        try (FileOutputStream fos = new FileOutputStream(
                new File(Core.getApplication().getFilesDir(), "20.ts"))) {
            fos.write(new byte[] {1, 2, 3});
        }

        assertEquals(new TreeSet<>(Arrays.asList(10)), loadedIds());
    }
}
