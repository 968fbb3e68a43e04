/*
 * Polls the current device for status on a timer and hands the replies to the controller. start
 * creates a Timer that runs a PollingTimer at once and then every mInterval ms. Each tick builds a
 * CommandArray for the selected polling type and posts it, with this object as the result
 * listener, to the demo or the network ApiOperation singleton. Replies come back through onSuccess
 * and onError. mTimer and mDispType are shared by the calling thread, the timer thread and those
 * callbacks. A null mTimer means polling is stopped, so late results are dropped outside demo
 * mode.
 */
package com.zendanor.CocoonLib.dsdtimer;

import android.os.RemoteException;

import com.zendanor.Cocoon.util.LogUtil;
import com.zendanor.Cocoon.util.command.Sleep;
import com.zendanor.CocoonLib.DSDController;
import com.zendanor.CocoonLib.IServiceNetworkCallback;
import com.zendanor.CocoonLib.WaitCommand;
import com.zendanor.CocoonLib.dsddevice.DSDDevice;
import com.zendanor.CocoonLib.dsddevice.DSDDeviceManager;
import com.zendanor.CocoonLib.other.dsdmscommand.GetBatStatus;
import com.zendanor.CocoonLib.other.dsdmscommand.GetFriendlyName;
import com.zendanor.CocoonLib.other.dsdmscommand.GetMVStatus;
import com.zendanor.CocoonLib.other.dsdmscommand.GetNetStatus;
import com.zendanor.CocoonLib.other.dsdmscommand.GetNetworkControl;
import com.zendanor.CocoonLib.other.dsdmscommand.GetPowerStatus;
import com.zendanor.CocoonLib.other.dsdmscommand.GetSIStatus;
import com.zendanor.CocoonLib.other.dsdmscommand.GetSleepStatus;
import com.zendanor.CocoonLib.other.webapi.ApiCommand;
import com.zendanor.CocoonLib.other.webapi.ApiOperation;
import com.zendanor.CocoonLib.other.webapi.ApiOperationDemo;
import com.zendanor.CocoonLib.other.webapi.CommandArray;

import java.util.Timer;
import java.util.TimerTask;

public class Polling implements ApiOperation.OnApiOperationResult {
	/**
	 * Outer instance, kept so the inner PollingTimer can pass it to post as the result listener.
	 */
	private Polling mThis = this;
	private DSDController mController;
	private Timer mTimer;
	/**
	 * Set only by the PollingTimer constructor and never reset by stop, so restart can resume the
	 * last type. It is also compared against the type carried by each returned batch.
	 */
	private PollingType mDispType = PollingType.NONE;
	
	/**
	 * Period in milliseconds between ticks; the first tick runs with no delay.
	 */
	private int mInterval = 500;
	
	/**
	 * Optional veto on individual status commands; while null, every filtered command is added.
	 */
	private IServiceNetworkCallback mRestrictCmdFilter = null;
	
	public Polling(DSDController controller)
	{
		mController = controller;
	}
	
	/**
	 * Replaces any earlier filter; passing null turns filtering off.
	 */
	public void registerResitctCmdFilter(IServiceNetworkCallback cb) {
		mRestrictCmdFilter = cb;
	}
	
	public void start(PollingType type)
	{
		LogUtil.v("do Polling#start");
		// Stopping first keeps at most one Timer alive; otherwise the previous timer would keep
		// posting batches alongside the new one.
		stop();
		
		mTimer = new Timer();
		// Building the PollingTimer sets mDispType before the first tick can run. schedule with a
		// period is fixed-delay, so each tick is timed from the previous actual run.
		mTimer.schedule(new PollingTimer(type), 0, mInterval);
	}

	public void stop()
	{
		LogUtil.v("do Polling#stop");
		if(mTimer != null)
		{
			// cancel prevents further ticks but lets a tick already in progress finish. purge
			// drops the cancelled task, and nulling mTimer is the stopped signal read by run,
			// onSuccess and onError.
			mTimer.cancel();
			mTimer.purge();
			mTimer = null;
		}
	}
	
	public boolean restart()
	{
		// Returns false only if no type other than NONE was ever started, or if start was last
		// called with NONE.
		if(mDispType != PollingType.NONE)
		{
			start(mDispType);
			return true;
		}
		else
		{
			return false;
		}
	}
	
	@Override
	public void onSuccess(CommandArray cmds)
	{
		// With no current device the whole batch is ignored.
		if(DSDDeviceManager.Instance().getCurrentDevice() != null)
		{
			// Outside demo mode, a batch posted under an earlier type that arrives after start
			// switched types is dropped.
			if(mController.isDemoMode() || mDispType == cmds.getPollingType())
			{
				for(ApiCommand cmd : cmds.getCmds())
				{
					// Checked per command, so a stop during the loop suppresses the remaining
					// commands unless in demo mode.
					if(mController.isDemoMode() || mTimer != null)
					{
						// Sleep status is turned into a remaining-time notification instead of
						// being forwarded as a command.
						if(cmd.equals("GetSleepStatus"))
						{
							Sleep sleep = ((GetSleepStatus)cmd).getSleep();
							if(sleep != null)
							{
								int time = sleep.getTime();
								// An off timer is reported as 0 rather than its configured time.
								if(sleep.isOff())
								{
									time = 0;
								}
								mController.notifyRemainSleepTime(time);
							}
						}
						else
						{
							mController.notifyCommand(cmd);
						}
					}
				}
			}
		}
	}

	@Override
	public void onError() {
		// Errors arriving after stop are not forwarded.
		if(mTimer != null) {
			mController.onError();
		}
	}

	class PollingTimer extends TimerTask
	{
		public PollingTimer(PollingType type)
		{
			super();
			// Writes the outer mDispType, so the type seen by run and onSuccess is the one passed
			// to the most recent start.
			mDispType = type;
		}
			
		@Override
		public void run() {
			// A tick that fires after stop returns without posting.
			if(mTimer == null) {
				return;
			}
			
			// NONE has no case, so a NONE tick posts nothing.
			switch(mDispType)
			{
			case H01:
				startH01();
				break;
			case H01_01:
				startH01_01();
				break;

			case I05:
				startI05();
				break;
			case I06:
				startI06();
				break;
			case I06_01:
				startI06_01();
				break;
			case I11:
				startI11();
				break;
			case I14:
				startI14();
				break;
			case I13:
				startI13();
				break;
			case I13_01:
				startI13_01();
				break;
			case I15:
				startI15();
				break;
			case I15_01:
				startI15_01();
				break;
			case M01:
				startM01();
				break;
			case M02:
				startM02();
				break;
			case M03:
				startM03();
				break;
			case M04:
				startM04();
				break;
			case M05:
				startM05();
				break;
			case M09:
				startM09();
				break;
			case I17:
				startI17();
				break;
			case I17_01:
				startI17_01();
				break;
			case I18:
				startI18();
				break;
			case I18_01:
				startI18_01();
				break;
			case T01:
				startT01();
				break;
			case S06:
				startS06();
				break;
			}
		}
		
		/**
		 * The largest command set. Battery, power status and network control are still added only
		 * when the device information allows them.
		 */
		protected void startH01()
		{
			LogUtil.v("********************[START - H01]********************");
			
			CommandArray cmds = new CommandArray();
			
			addCmdMVS(cmds);
			addCmdSIS(cmds);
			addCmdSLP(cmds);
			addCmdNET(cmds);
			addCmdBAT(cmds);
			addCmdPowerStatus(cmds);
			addCmdNetworkControl(cmds);
			
			doOperation(cmds);
			
			LogUtil.v("********************[END - H01]********************");
		}
		
		protected void startH01_01()
		{
			LogUtil.v("********************[START - H01_01]********************");
			
			CommandArray cmds = new CommandArray();
			
			addCmdSIS(cmds);
			addCmdSLP(cmds);
			addCmdNET(cmds);
			addCmdBAT(cmds);
			addCmdPowerStatus(cmds);
			addCmdNetworkControl(cmds);
			
			doOperation(cmds);
			
			LogUtil.v("********************[END - H01_01]********************");
		}
		
		protected void startI05()
		{
			LogUtil.v("********************[START - I05]********************");
			
			CommandArray cmds = new CommandArray();
			
			addCmdSLP(cmds);
			addCmdPowerStatus(cmds);
			
			doOperation(cmds);
			
			LogUtil.v("********************[END - I05]********************");
		}
		
		protected void startI06()
		{
			LogUtil.v("********************[START - I06]********************");

			CommandArray cmds = new CommandArray();
			
			addCmdMVS(cmds);
			addCmdSIS(cmds);
			addCmdNET(cmds);
			addCmdSLP(cmds);
			addCmdPowerStatus(cmds);
			
			doOperation(cmds);
			
			LogUtil.v("********************[END - I06]********************");
		}
		
		protected void startI06_01()
		{
			LogUtil.v("********************[START - I06_01]********************");

			CommandArray cmds = new CommandArray();
			
			addCmdSIS(cmds);
			addCmdNET(cmds);
			addCmdSLP(cmds);
			addCmdPowerStatus(cmds);
			
			doOperation(cmds);
			
			LogUtil.v("********************[END - I06_01]********************");
		}
		
		protected void startI11()
		{
			LogUtil.v("********************[START - I11]********************");
			
			CommandArray cmds = new CommandArray();
			
			// Network status only; I14 and M01 to M05 build the same single-command batch.
			addCmdNET(cmds);
			
			doOperation(cmds);
			
			LogUtil.v("********************[END - I11]********************");
		}
		
		protected void startI14()
		{
			LogUtil.v("********************[START - I14]********************");
			
			CommandArray cmds = new CommandArray();
			
			addCmdNET(cmds);
			
			doOperation(cmds);
			
			LogUtil.v("********************[END - I14]********************");
		}
		
		protected void startI13()
		{
			LogUtil.v("********************[START - I13]********************");
			
			CommandArray cmds = new CommandArray();
			
			addCmdMVS(cmds);
			addCmdSIS(cmds);
			addCmdSLP(cmds);
			addCmdNET(cmds);
			addCmdPowerStatus(cmds);
			
			doOperation(cmds);
			
			LogUtil.v("********************[END - I13]********************");
		}
		
		protected void startI13_01()
		{
			LogUtil.v("********************[START - I13_01]********************");
			
			CommandArray cmds = new CommandArray();
			
			addCmdSIS(cmds);
			addCmdSLP(cmds);
			addCmdNET(cmds);
			addCmdPowerStatus(cmds);
			
			doOperation(cmds);
			
			LogUtil.v("********************[END - I13_01]********************");
		}
		
		protected void startI15()
		{
			LogUtil.v("********************[START - I15]********************");
			
			CommandArray cmds = new CommandArray();
			
			addCmdMVS(cmds);
			addCmdSIS(cmds);
			addCmdSLP(cmds);
			addCmdNET(cmds);
			addCmdPowerStatus(cmds);
			
			doOperation(cmds);
			
			LogUtil.v("********************[END - I15]********************");
		}
		
		protected void startI15_01()
		{
			LogUtil.v("********************[START - I15_01]********************");
			
			CommandArray cmds = new CommandArray();
			
			addCmdSIS(cmds);
			addCmdSLP(cmds);
			addCmdNET(cmds);
			addCmdPowerStatus(cmds);
			
			doOperation(cmds);
			
			LogUtil.v("********************[END - I15_01]********************");
		}
		
		protected void startM01()
		{
			LogUtil.v("********************[START - M01]********************");
			
			CommandArray cmds = new CommandArray();
			
			addCmdNET(cmds);
			
			doOperation(cmds);
			
			LogUtil.v("********************[END - M01]********************");
		}
		
		protected void startM02()
		{
			LogUtil.v("********************[START - M02]********************");
			
			CommandArray cmds = new CommandArray();
			
			addCmdNET(cmds);
			
			doOperation(cmds);
			
			LogUtil.v("********************[END - M02]********************");
		}
		
		protected void startM03()
		{
			LogUtil.v("********************[START - M03]********************");
			
			CommandArray cmds = new CommandArray();
			
			addCmdNET(cmds);
			
			doOperation(cmds);
			
			LogUtil.v("********************[END - M03]********************");
		}
		
		protected void startM04()
		{
			LogUtil.v("********************[START - M04]********************");
			
			CommandArray cmds = new CommandArray();
			
			addCmdNET(cmds);
			
			doOperation(cmds);
			
			LogUtil.v("********************[END - M04]********************");
		}
		
		protected void startM05()
		{
			LogUtil.v("********************[START - M05]********************");
			
			CommandArray cmds = new CommandArray();
			
			addCmdNET(cmds);
			
			doOperation(cmds);
			
			LogUtil.v("********************[END - M05]********************");
		}
		
		protected void startM09()
		{
			LogUtil.v("********************[START - M09]********************");
			
			CommandArray cmds = new CommandArray();
			
			addCmdSIS(cmds);
			addCmdSLP(cmds);
			addCmdNET(cmds);
			addCmdPowerStatus(cmds);
			
			doOperation(cmds);
			
			LogUtil.v("********************[END - M09]********************");
		}
		
		protected void startI17()
		{
			LogUtil.v("********************[START - I17]********************");
			
			CommandArray cmds = new CommandArray();
			
			addCmdMVS(cmds);
			addCmdSIS(cmds);
			addCmdSLP(cmds);
			addCmdNET(cmds);
			addCmdPowerStatus(cmds);
			
			doOperation(cmds);
			
			LogUtil.v("********************[END - I17]********************");
		}
		
		protected void startI17_01()
		{
			LogUtil.v("********************[START - I17_01]********************");
			
			CommandArray cmds = new CommandArray();
			
			addCmdSIS(cmds);
			addCmdSLP(cmds);
			addCmdNET(cmds);
			addCmdPowerStatus(cmds);
			
			doOperation(cmds);
			
			LogUtil.v("********************[END - I17_01]********************");
		}
		
		protected void startI18()
		{
			LogUtil.v("********************[START - I18]********************");
			
			CommandArray cmds = new CommandArray();
			
			addCmdMVS(cmds);
			addCmdSIS(cmds);
			addCmdSLP(cmds);
			addCmdNET(cmds);
			addCmdPowerStatus(cmds);
			
			doOperation(cmds);
			
			LogUtil.v("********************[END - I18]********************");
		}
		
		protected void startI18_01()
		{
			LogUtil.v("********************[START - I18_01]********************");
			
			CommandArray cmds = new CommandArray();
			
			addCmdSIS(cmds);
			addCmdSLP(cmds);
			addCmdNET(cmds);
			addCmdPowerStatus(cmds);
			
			doOperation(cmds);
			
			LogUtil.v("********************[END - I18_01]********************");
		}
		
		protected void startT01()
		{
			LogUtil.v("********************[START - T01]********************");
			
			CommandArray cmds = new CommandArray();
			
			// Only the sleep status is polled.
			addCmdSLP(cmds);
			
			doOperation(cmds);
			
			LogUtil.v("********************[END - T01]********************");
		}
		
		protected void startS06()
		{
			LogUtil.v("********************[START - S06]********************");
			
			CommandArray cmds = new CommandArray();
			
			// Friendly name is added without consulting the filter.
			addCmdFRI(cmds);
			
			doOperation(cmds);
			
			LogUtil.v("********************[END - S06]********************");
		}
		
		/**
		 * Callers invoke this only when mRestrictCmdFilter is non-null. A RemoteException from the
		 * filter counts as allowed, so the command is still polled.
		 */
		protected boolean isAvailableGetCmd(WaitCommand type)
		{
			try {
				return mRestrictCmdFilter.isAvailableGetCmd(type);
			} catch (RemoteException e) {
				// nop.
			}
			return true;
		}
		
		protected void addCmdMVS(CommandArray cmds)
		{
			// The filter is consulted only when registered; this is the same pattern as the other
			// filtered adders.
			if(mRestrictCmdFilter == null || isAvailableGetCmd(WaitCommand.GetMVStatus))
			{
				cmds.addCommands(new GetMVStatus());
			}
		}
		
		protected void addCmdSIS(CommandArray cmds)
		{
			if(mRestrictCmdFilter == null || isAvailableGetCmd(WaitCommand.GetSIStatus))
			{
				cmds.addCommands(new GetSIStatus());
			}
		}
		
		protected void addCmdSLP(CommandArray cmds)
		{
			if(mRestrictCmdFilter == null || isAvailableGetCmd(WaitCommand.GetSleepStatus))
			{
				cmds.addCommands(new GetSleepStatus());
			}
		}
		
		protected void addCmdNET(CommandArray cmds)
		{
			if(mRestrictCmdFilter == null || isAvailableGetCmd(WaitCommand.GetNetStatus))
			{
				cmds.addCommands(new GetNetStatus());
			}
		}
		
		protected void addCmdBAT(CommandArray cmds)
		{
			DSDDevice device = DSDDeviceManager.Instance().getCurrentDevice();
			// Missing device or device information leaves the battery query out.
			if(device != null && device.getDeviceInfomation() != null)
			{
				if(device.getDeviceInfomation().isBatterySupport())
				{
					cmds.addCommands(new GetBatStatus());
				}
			}
		}
		
		protected void addCmdFRI(CommandArray cmds)
		{
			cmds.addCommands(new GetFriendlyName());
		}
		
		protected void addCmdPowerStatus(CommandArray cmds)
		{
			DSDDevice device = DSDDeviceManager.Instance().getCurrentDevice();
			if(device != null && device.getDeviceInfomation() != null)
			{
				int commApiVers = device.getDeviceInfomation().getCommApiVers();
				boolean powerSupport = device.getDeviceInfomation().isPowerSupport();
				// Example: a version of 219 without the power flag skips the query, while 220 adds
				// it whatever the flag says.
				if(commApiVers >= 220 || powerSupport)
				{
					cmds.addCommands(new GetPowerStatus());
				}
			}
		}
		
		protected void addCmdNetworkControl(CommandArray cmds)
		{
			DSDDevice device = DSDDeviceManager.Instance().getCurrentDevice();
			if(device != null && device.getDeviceInfomation() != null)
			{
				int commApiVers = device.getDeviceInfomation().getCommApiVers();
				// Version alone decides: 219 omits the command, 220 or more adds it.
				if(commApiVers >= 220)
				{
					cmds.addCommands(new GetNetworkControl());
				}
			}
		}
		
		protected void doOperation(CommandArray cmds)
		{
			// If the filter or device checks removed every command, nothing is posted and no
			// callback follows.
			if(cmds.getCmds().size() == 0) {
				return;
			}
			
			DSDDevice device = DSDDeviceManager.Instance().getCurrentDevice();
			// Without a current device nothing is posted for this tick.
			if(device != null)
			{
				if(mController.isDemoMode())
				{
					// Demo mode posts against the controller instead of the device IP. Both paths
					// pass mDispType with the batch, and onSuccess compares it against the current
					// type.
					ApiOperationDemo.getInstance().post(mController, mThis, cmds, mDispType);
				}
				else
				{
					ApiOperation.getInstance().post(device.getIpAddress(), mThis, cmds, mDispType);
				}
			}
		}
	}
}
