/*
 * Starts and binds the serial port service, then exchanges frames with it through Android
 * Messengers. When the service connects, the client stores its Messenger and registers, naming
 * IncomingHandler as the place for replies. Each reply is parsed into a frame. A factory-test word
 * starts an activity and sends the frame back. Any other word is posted as a CommandTask. Every
 * outgoing message reuses one shared Message, so the connection must be up before you call
 * sendCommand.
 */
package ai.ling.lib.skel.serialport

import ai.ling.lib.skel.app.app
import ai.ling.lib.skel.config.PackageNames
import ai.ling.lib.skel.extension.logError
import ai.ling.lib.skel.extension.logInfo
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.os.Messenger

object SerialPortClient {
    private var bound: Boolean = false
    private val incomingHandler = IncomingHandler()
    private var serviceMessenger: Messenger? = null
    private val replyMessenger = Messenger(incomingHandler)
    /**
     * The same Message is reused for every send, and each send overwrites what and data. replyTo
     * stays fixed so the service can always answer this client.
     */
    private val outgoingMessage = Message.obtain().apply {
        replyTo = replyMessenger
    }
    private val connection: ServiceConnection = BindingConnection()

    /**
     * Handler() with no Looper attaches to the Looper of the thread that creates it, which is the
     * thread that first touches this object.
     */
    private class IncomingHandler : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MessageKeys.msgReply -> {
                    (msg.data.getByteArray(MessageKeys.serialPortDataKey))?.let {
                        val command = try {
                            FrameParser.parse(it)
                        } catch (e: IllegalArgumentException) {
                            logError(this, e)
                            return@let
                        }

                        when (command.word) {
                            Word.LAUNCH_FACTORY_TEST_APP -> try {
                                logInfo(this, "===starting FactoryTestMainActivity from SerialPortManager===")
                                val intent = Intent().apply {
                                    action = "ai.ling.intent.action.START_FACTORY_TEST"
                                    addCategory(Intent.CATEGORY_DEFAULT)
                                    addFlags(Intent.FLAG_RECEIVER_REPLACE_PENDING or Intent.FLAG_ACTIVITY_NEW_TASK)
                                }

                                app.startActivity(intent)
                                // This runs only after startActivity returns without throwing. It
                                // sends the frame back with the ack bit set.
                                send(command)
                            } catch (e: Throwable) {
                                logError(this, e)
                            }
                            else -> CommandTask(command).post()
                        }
                    }
                }
            }
        }
    }

    private class BindingConnection : ServiceConnection {

        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            SerialPortClient.bound = true
            logInfo(this, "onServiceConnected: $name")
            SerialPortClient.serviceMessenger = Messenger(service)
            // Registering sends replyTo to the service, so its replies can reach IncomingHandler.
            outgoingMessage.what = MessageKeys.msgRegister
            SerialPortClient.serviceMessenger?.send(outgoingMessage)
        }

        override fun onServiceDisconnected(name: ComponentName) {
            SerialPortClient.bound = false
            logInfo(this, "onServiceDisconnected: $name")
        }
    }

    private val serviceIntent = Intent().apply {
        setClassName(PackageNames.getHardwareTestPackage(), PackageNames.getSerialPortServiceName())
    }

    // Starts the serial port service and binds to it.
    fun startService2() {
        app.startService(serviceIntent)
        app.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE)
    }

    fun send(command: SerialFrame) {
        // Keeps the word and data but sets the ack bit on the id, so id 0x05 goes out as 0x85.
        sendCommand(SerialFrame(command.controlByte, command.word, command.commandData))
    }

    fun sendCommand(command: SerialFrame) {
        // This throws before onServiceConnected has run, and again after onServiceDisconnected.
        if (!bound) {
            throw IllegalStateException("ServicePortService not bound.")
        }
        logInfo(this, "send: $command")
        outgoingMessage.what = MessageKeys.msgSend
        outgoingMessage.data.putByteArray(MessageKeys.clientDataKey, command.toBytes())
        serviceMessenger?.send(outgoingMessage)
    }
}
