// Stand-in for the AWS transfer observer: state and byte counts of one upload to the local S3 replacement.
package com.amazonaws.mobileconnectors.s3.transferutility;

public class TransferObserver {

    final int id;
    TransferListener listener;
    TransferState state = TransferState.WAITING;
    long bytesTransferred;
    final long bytesTotal;

    TransferObserver(int id, long bytesTotal) {
        this.id = id;
        this.bytesTotal = bytesTotal;
    }

    public void setTransferListener(TransferListener listener) {
        this.listener = listener;
    }

    public TransferState getState() {
        return state;
    }

    public long getBytesTransferred() {
        return bytesTransferred;
    }

    public long getBytesTotal() {
        return bytesTotal;
    }
}
