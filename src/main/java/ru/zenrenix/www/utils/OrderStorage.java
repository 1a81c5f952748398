/*
 * Stores each order record as its own file in the app's private files directory, named by order id
 * plus a suffix that marks it as simple or border. saveOrderBox writes the fields in a fixed
 * sequence through an ObjectOutputStream, and loadOrderBox reads them back in exactly that
 * sequence, so the two methods define the file format and must change together. The singleton also
 * keeps two in-memory id lists: message ids of orders saved in this process, and border ids used
 * to generate new border order ids. Its public save, load and remove methods synchronize on the
 * instance.
 */
package ru.zenrenix.www.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import ru.zenrenix.www.Core;
import ru.zenrenix.www.misc.OrderBox;
import ru.zenrenix.www.misc.PaymentInfo;
import ru.zenrenix.www.misc.RoutePoint;
import ru.zenrenix.www.misc.RoutePoints;

public class OrderStorage {
    /**
     * File suffixes, so a simple order 57 is stored as "57.ts" and a border order 4 as "4.tb".
     */
    private static final String ORDER_TYPE_SIMPLE = ".ts";
    private static final String ORDER_TYPE_BORDER = ".tb";

    /**
     * Reads the field once without the lock, to skip locking after creation, then re-reads it
     * under the class lock so two threads racing on the first call create only one instance.
     */
    public static OrderStorage getInstance() {
        // Single Check
        OrderStorage instance = OrderStorage.instance;
        if (instance == null) {
            synchronized (OrderStorage.class) {
                // Double Check
                instance = OrderStorage.instance;
                if (instance == null) {
                    OrderStorage.instance = new OrderStorage();
                }
            }
        }
        return OrderStorage.instance;
    }

    private static OrderStorage instance = null;

    /**
     * Only filled by saveOrderBox and never rebuilt from the files, so after a restart msgIdExists
     * is false for stored orders until they are saved again.
     */
    private ArrayList<Integer> mMsgIds;
    /**
     * Null until the first genNextBorderId call, which creates it.
     */
    private ArrayList<Integer> mBorderIds;

    /**
     * Checks only the simple suffix, so a border order with the same id reports false.
     */
    public boolean orderExists(int orderId) {
        File file = new File(Core.getApplication().getFilesDir(), orderId + ORDER_TYPE_SIMPLE);
        return file.exists();
    }

    /**
     * The msgId is recorded and stamped on the box before anything is written, so it stays in
     * mMsgIds even if the write later fails.
     */
    public synchronized void saveOrderBox(int msgId, OrderBox orderBox) {
        try {
            addNewMsgId(msgId);
            orderBox.setOrderMsgId(msgId);

            // Only border boxes still holding -1 get a generated id; simple orders keep the id
            // they came with.
            if (orderBox.isBorder() && orderBox.getOrderId() == -1) {
                orderBox.setOrderId(genBorderId());
            }

            // For example, a border box given id 4 becomes "4.tb"; MODE_PRIVATE replaces any
            // existing file of that name.
            final String fileName = orderBox.getOrderId() + getExtensionByOrderType(orderBox.isBorder());
            final FileOutputStream fos = Core.getApplication()
                    .openFileOutput(fileName, Context.MODE_PRIVATE);

            // Both streams are closed when the block ends, including when a write throws.
            try (fos; ObjectOutputStream oos = new ObjectOutputStream(fos)) {
                // The write sequence is the file format; loadOrderBox reads the same fields in the
                // same sequence, and any difference misaligns every read after it.
                oos.writeInt(orderBox.getOrderId());
                oos.writeFloat(orderBox.getCashSum());
                oos.writeFloat(orderBox.getCashlessSum());
                oos.writeFloat(orderBox.getBonusSum());
                oos.writeFloat(orderBox.getBankCardSum());
                oos.writeBoolean(orderBox.isBorder());
                oos.writeFloat(orderBox.getSum());
                oos.writeFloat(orderBox.getTotalSum());
                oos.writeFloat(orderBox.getCostForDriver());
                // Strings go through writeObject, so a null is stored and read back as null.
                oos.writeObject(orderBox.getOrderBillExtra());
                oos.writeDouble(orderBox.getOrderTripDistance());
                oos.writeLong(orderBox.getOrderTripTime());
                oos.writeLong(orderBox.getStartTime());
                oos.writeLong(orderBox.getFinishTime());
                oos.writeInt(orderBox.getTariffId());

                ArrayList<PaymentInfo> payments = orderBox.getCashlessPayment();
                // Each list is prefixed with its size so the reader knows how many entries to
                // read.
                oos.writeInt(payments.size());
                for (PaymentInfo paymentInfo : payments) {
                    oos.writeFloat(paymentInfo.amount);
                    oos.writeObject(paymentInfo.phone);
                    oos.writeObject(paymentInfo.approval);
                    oos.writeObject(paymentInfo.payment);
                    oos.writeObject(paymentInfo.pan);
                    oos.writeInt(paymentInfo.cardType);
                    oos.writeInt(paymentInfo.date);
                }

                // Source and destination are written without a time, while each stop below also
                // carries its time.
                RoutePoint source = orderBox.getSource();
                oos.writeObject(source.name);
                oos.writeDouble(source.lat);
                oos.writeDouble(source.lon);

                RoutePoints stops = orderBox.getStops();
                oos.writeInt(stops.size());
                for (RoutePoint stop : stops) {
                    oos.writeObject(stop.name);
                    oos.writeDouble(stop.lat);
                    oos.writeDouble(stop.lon);
                    oos.writeLong(stop.time);
                }

                ArrayList<Integer> stopDurations = orderBox.getStopDurations();
                oos.writeInt(stopDurations.size());
                for (Integer duration : stopDurations) {
                    oos.writeInt(duration);
                }

                RoutePoint destination = orderBox.getDestination();
                oos.writeObject(destination.name);
                oos.writeDouble(destination.lat);
                oos.writeDouble(destination.lon);

                oos.writeBoolean(orderBox.getOrderSuccess());
                oos.writeBoolean(orderBox.getUseOnlyOperSum());
                oos.writeObject(orderBox.getTaximeterLog());
                oos.writeObject(orderBox.getBorderGuid());
                oos.writeInt(orderBox.getOrderMsgId());
                oos.flush();
            }
        } catch (Exception e) {
            // Any failure is logged and swallowed, so the caller gets no signal; bytes written
            // before the failure stay in the file.
            Logger.error(e);
        }
    }

    /**
     * Returns the rebuilt box, or null when the file cannot be opened or read.
     */
    private OrderBox loadOrderBox(String fileName) {
        OrderBox orderBox = null;
        try {
            final FileInputStream fis = Core.getApplication().openFileInput(fileName);
            try (fis; ObjectInputStream ois = new ObjectInputStream(fis)) {
                // Every read below mirrors the matching write in saveOrderBox.
                orderBox = new OrderBox();
                orderBox.setOrderId(ois.readInt());
                orderBox.setCashSum(ois.readFloat());
                orderBox.setCashlessSum(ois.readFloat());
                orderBox.setBonusSum(ois.readFloat());
                orderBox.setBankCardSum(ois.readFloat());
                orderBox.setBorder(ois.readBoolean());
                orderBox.setSum(ois.readFloat());
                orderBox.setTotalSum(ois.readFloat());
                orderBox.setCostForDriver(ois.readFloat());
                // A value that is not a String throws ClassCastException, which lands in the
                // general catch and keeps the file.
                orderBox.setOrderBillExtra((String) ois.readObject());
                orderBox.setOrderTripDistance(ois.readDouble());
                orderBox.setOrderTripTime(ois.readLong());
                orderBox.setStartTime(ois.readLong());
                orderBox.setFinishTime(ois.readLong());
                orderBox.setTariffId(ois.readInt());

                final int paymentsCount = ois.readInt();
                ArrayList<PaymentInfo> cashlessPayments = new ArrayList<>(paymentsCount);
                for (int i = 0; i < paymentsCount; i++) {
                    final PaymentInfo info = new PaymentInfo();
                    info.amount = ois.readFloat();
                    info.phone = (String) ois.readObject();
                    info.approval = (String) ois.readObject();
                    info.payment = (String) ois.readObject();
                    info.pan = (String) ois.readObject();
                    info.cardType = ois.readInt();
                    info.date = ois.readInt();
                    cashlessPayments.add(info);
                }
                orderBox.setCashlessPayment(cashlessPayments);

                RoutePoint source = new RoutePoint();
                source.name = (String) ois.readObject();
                source.lat = ois.readDouble();
                source.lon = ois.readDouble();
                orderBox.setSource(source);

                final int stopsCount = ois.readInt();
                RoutePoints stops = new RoutePoints(stopsCount);
                for (int i = 0; i < stopsCount; i++) {
                    final RoutePoint point = new RoutePoint();
                    point.name = (String) ois.readObject();
                    point.lat = ois.readDouble();
                    point.lon = ois.readDouble();
                    point.time = ois.readLong();
                    stops.add(point);
                }
                orderBox.setStops(stops);

                final int stopDurationsCount = ois.readInt();
                ArrayList<Integer> stopDurations = new ArrayList<>(stopDurationsCount);
                for (int i = 0; i < stopDurationsCount; i++) {
                    stopDurations.add(ois.readInt());
                }
                orderBox.setStopDurations(stopDurations);

                // Unlike the source, the destination fills in the RoutePoint the new box returns
                // from getDestination and then sets it back.
                RoutePoint destination = orderBox.getDestination();
                destination.name = (String) ois.readObject();
                destination.lat = ois.readDouble();
                destination.lon = ois.readDouble();
                orderBox.setDestination(destination);

                orderBox.setOrderSuccess(ois.readBoolean());
                orderBox.setUseOnlyOperSum(ois.readBoolean());
                orderBox.setTaximeterLog((String) ois.readObject());
                orderBox.setBorderGuid((String) ois.readObject());
                orderBox.setOrderMsgId(ois.readInt());
            }
            return orderBox;
        } catch (InvalidClassException e) {
            removeFile(fileName);
            Logger.error(e);
        } catch (Exception e) {
            Logger.error(e);
        }
        return null;
    }

    /**
     * Loads both simple and border orders and skips files that fail to load; the list follows
     * listFiles order, which File does not define.
     */
    public synchronized ArrayList<OrderBox> loadOrderBoxes() {
        final ArrayList<OrderBox> orderBoxes = new ArrayList<>();
        final ArrayList<String> fileNames = getFilesNames();
        for (String fileName : fileNames) {
            try {
                OrderBox orderBox = loadOrderBox(fileName);
                if (orderBox != null) {
                    orderBoxes.add(orderBox);
                }
            } catch (Exception e) {
                Logger.error(e);
            }
        }
        return orderBoxes;
    }

    /**
     * isBorder picks the suffix, so passing the wrong type leaves the real file in place; the id
     * is not removed from mBorderIds.
     */
    public synchronized void removeOrder(int msgId, int orderId, boolean isBorder) {
        removeMsgId(msgId);
        removeFile(orderId + getExtensionByOrderType(isBorder));
    }

    private void removeFile(String fileName) {
        File file = new File(Core.getApplication().getFilesDir(), fileName);
        // The result of delete is ignored, so a missing file is not an error.
        file.delete();
    }

    /**
     * Collects bare names rather than paths because openFileInput takes a name inside the files
     * directory.
     */
    private ArrayList<String> getFilesNames() {
        ArrayList<String> fileNames = new ArrayList<>();

        final File dir = Core.getApplication().getFilesDir();
        if (dir != null) {
            final File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    String filePath = file.getPath();
                    if (filePath.endsWith(ORDER_TYPE_SIMPLE) || filePath.endsWith(ORDER_TYPE_BORDER)) {
                        fileNames.add(file.getName());
                    }
                }
            }
        }

        return fileNames;
    }

    /**
     * Counts only ".ts" files.
     */
    public int getSimpleOrderCount() {
        int count = 0;
        File[] files = Core.getApplication().getFilesDir().listFiles();
        if (files != null)
            for (File file : files)
                if (file.getPath().endsWith(ORDER_TYPE_SIMPLE))
                    count++;

        return count;
    }

    /**
     * Used only to decide whether a first border id needs a scan of the stored files.
     */
    private int getBorderOrderCount() {
        int count = 0;
        File[] files = Core.getApplication().getFilesDir().listFiles();
        if (files != null)
            for (File file : files)
                if (file.getPath().endsWith(ORDER_TYPE_BORDER))
                    count++;

        return count;
    }

    private void addNewMsgId(int msgId) {
        if (mMsgIds == null) {
            mMsgIds = new ArrayList<>();
        }
        mMsgIds.add(msgId);
    }

    private void removeMsgId(int msgId) {
        if (mMsgIds != null) {
            // Boxing picks remove(Object), which removes by value; remove(int) would remove by
            // position. Only the first match goes, so a msgId saved twice stays present once.
            mMsgIds.remove(Integer.valueOf(msgId));
        }
    }

    public boolean msgIdExists(int msgId) {
        // contains boxes msgId and compares by value.
        return mMsgIds != null && mMsgIds.contains(msgId);
    }

    /**
     * Adding the new id to the list makes the next call return a larger one; with the list [3]
     * this returns 4 and the list becomes [3, 4].
     */
    private int genBorderId() {
        int borderId = genNextBorderId();
        mBorderIds.add(borderId);
        return borderId;
    }

    /**
     * Starts at 1 and rises above each id that it looks at, so the result is above them all in
     * any order; with ids 3, 1, 2 the result is 4.
     */
    private int genNextBorderId() {
        int nextNum = 1;
        // The first call creates the list but leaves it empty, taking the maximum from disk
        // instead; because loadOrderBoxes also returns simple orders, files "5.ts" and "2.tb" give
        // 6. Later calls look only at ids generated in this process, so with "7.tb" on disk the
        // first id is 8 and the next is 9.
        if (mBorderIds == null) {
            mBorderIds = new ArrayList<>();
            // With no ".tb" files the scan is skipped and the result is 1, even if simple orders
            // exist.
            if (getBorderOrderCount() > 0) {
                // loadOrderBoxes locks the same instance that saveOrderBox already holds; Java
                // locks are reentrant, so this does not deadlock.
                final ArrayList<OrderBox> orderBoxes = loadOrderBoxes();
                if (orderBoxes != null) {
                    for (OrderBox orderBox : orderBoxes) {
                        nextNum = Math.max(nextNum, orderBox.getOrderId() + 1);
                    }
                }
            }
        } else {
            for (Integer id : mBorderIds) {
                nextNum = Math.max(nextNum, id + 1);
            }
        }
        return nextNum;
    }

    private String getExtensionByOrderType(boolean isBorder) {
        // Keeps the suffix choice in one place for saving and removing.
        return isBorder ? ORDER_TYPE_BORDER : ORDER_TYPE_SIMPLE;
    }
}
