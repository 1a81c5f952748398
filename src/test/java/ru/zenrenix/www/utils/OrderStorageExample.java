/*
 * Runs the storage round trip and prints the results instead of asserting them. It saves a simple
 * order under msg 100 and a border order under msg 101, then lists every loaded order and checks
 * order 42 and msg 100. Last, it removes order 42 and prints the counts again.
 */
package ru.zenrenix.www.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.zenrenix.www.misc.OrderBox;

/**
 * The README's example: Robolectric starts Core from the manifest, as Android does in the app;
 * this saves a simple and a border order and prints what comes back from their files.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderStorageExample {
    @Test
    public void run() {
        OrderStorage storage = OrderStorage.getInstance();

        OrderBox simple = new OrderBox();
        simple.setOrderId(42);
        simple.setSum(350f);
        simple.getSource().name = "Lenina 1";
        simple.getDestination().name = "Airport";
        // The first argument is the msg id; the loaded box reports it through getOrderMsgId.
        storage.saveOrderBox(100, simple);

        // No order id is set, so this box keeps -1 and the storage assigns one.
        OrderBox border = new OrderBox();
        border.setBorder(true);
        border.setSum(1200f);
        border.setBorderGuid("border-guid");
        border.getSource().name = "Station";
        border.getDestination().name = "Border post";
        storage.saveOrderBox(101, border);

        for (OrderBox box : storage.loadOrderBoxes()) {
            System.out.println("loaded order " + box.getOrderId() + (box.isBorder() ? " (border)" : " (simple)")
                    + ", msg " + box.getOrderMsgId() + ", sum " + box.getSum()
                    + ": " + box.getSource().name + " -> " + box.getDestination().name);
        }
        System.out.println("order 42 exists: " + storage.orderExists(42)
                + ", msg 100 recorded: " + storage.msgIdExists(100));

        // false names the simple kind, matching how order 42 was saved.
        storage.removeOrder(100, 42, false);
        System.out.println("after removing order 42: simple orders " + storage.getSimpleOrderCount()
                + ", orders left " + storage.loadOrderBoxes().size()
                + ", msg 100 recorded: " + storage.msgIdExists(100));
    }
}
