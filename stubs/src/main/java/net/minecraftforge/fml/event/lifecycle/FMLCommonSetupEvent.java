// Stand-in for Forge's FMLCommonSetupEvent: work enqueued here runs after the event, on the host's thread.
package net.minecraftforge.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraftforge.eventbus.api.Event;

public class FMLCommonSetupEvent extends Event {
    private final List<Runnable> queuedWork = new ArrayList<>();

    public CompletableFuture<Void> enqueueWork(Runnable work) {
        CompletableFuture<Void> done = new CompletableFuture<>();
        // A throwing task leaves this future pending; Forge's completes exceptionally.
        queuedWork.add(() -> {
            work.run();
            done.complete(null);
        });
        return done;
    }

    /** Host: runs the enqueued work in order. */
    public void runQueuedWork() {
        queuedWork.forEach(Runnable::run);
    }
}
