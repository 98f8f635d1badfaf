package com.tallarix.gear.catena.command;

import catena.core.parameter.CommandResponse;

import com.tallarix.gear.catena.device.language.PolyglotTextDeserializer;
import com.tallarix.gear.catena.device.value.ValueDeserializer;
import com.tallarix.gear.dashlight.i18n.IDeviceLocaleInfo;
import com.tallarix.gear.dashlight.i18n.PolyglotText;
import com.tallarix.gear.param.cmd.Command;
import com.tallarix.gear.param.cmd.ICommandOwner;
import com.tallarix.gear.param.cmd.ICommandResponseListener;

import io.grpc.stub.StreamObserver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Response handler for commands interacting with the catena device. Specifically
 * used to handle responses from commands sent to the device.
 */
public class CommandResponseHandler implements StreamObserver<CommandResponse> {

    private static Logger log = LoggerFactory.getLogger(CommandResponseHandler.class);

    private final Command command;
    private final ICommandResponseListener listener;
    private final ICommandOwner owner;

    /**
     * Listener and owner are read from the command once here, so responses go to the listener the
     * command had when this handler was created.
     */
    public CommandResponseHandler(Command c) {
        this.command = c;
        this.listener = c.getListener();
        this.owner = c.getOwner();
    }

    /**
     * Stream end notifies nobody, so a stream that closes without any onNext never reaches the
     * listener.
     */
    @Override
    public void onCompleted() {
        // No op
    }

    @Override
    public void onError(Throwable e) {
        // A failed stream is a failure response, with the error's message as the result.
        log.error("Error processing command response for command: " + this.command.getExecutionID(), e);
        this.listener.responseRecieved(this.command, false, e.getMessage());
    }

    @Override
    public void onNext(CommandResponse response) {
        // The exception is checked first, so a response carrying both an exception and a value is
        // reported only as a failure; one carrying neither is ignored.
        if (response.hasException()) {
            // An exception has been received in response to this command, send it
            // back to the listener - i.e. mark as a failure response
            IDeviceLocaleInfo localeInfo = this.owner.getDevice().getLocaleInfo();
            // The error text is resolved with the device's locale info, so the owner must have a
            // device here.
            PolyglotText errorMessage = PolyglotTextDeserializer.deserializePolyglotText(
                    response.getException().getErrorMessage(), localeInfo);
            log.error("Command response error for command: {} - {}",
                    this.command.getExecutionID(),
                    errorMessage.toString());
            // A failure passes the message text as the result; a success passes the deserialized
            // value.
            this.listener.responseRecieved(this.command, false, errorMessage.toString());
        } else if (response.hasResponse()) {
            // A response has been received in response to this command, send it back
            // to the listener - i.e. mark as a successful response
            Object responseValue = ValueDeserializer.deserializeValue(response.getResponse());
            this.listener.responseRecieved(this.command, true, responseValue);
        }
    }
}
