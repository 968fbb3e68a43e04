/*
 * Edits the network settings (DHCP, static address fields and proxy) through the service held by
 * the base class. initialize registers mCallback and asks the service for the current setting
 * while progress shows. onGetNetworkSetting hands the reply to the handler, stores it in mNetwork
 * and only then builds the rows with createViewComponent, so the widget members stay null until
 * that reply arrives. The Set button copies every field back into mNetwork and sends it. A success
 * schedules a special boot, an error shows a connection error, and both paths end in release.
 */
package com.zendanor.Cocoon.setup;

import android.content.Context;
import android.os.RemoteException;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.zendanor.Cocoon.R;
import com.zendanor.Cocoon.Setting;
import com.zendanor.Cocoon.util.FontUtil;
import com.zendanor.Cocoon.util.GaUtil;
import com.zendanor.Cocoon.util.LogUtil;
import com.zendanor.Cocoon.util.command.Network;
import com.zendanor.Cocoon.widget.EditTextEx;
import com.zendanor.Cocoon.widget.LinearLayoutEx;
import com.zendanor.Cocoon.widget.SwitchButton;
import com.zendanor.Cocoon.widget.TextViewEx;
import com.zendanor.CocoonLib.IServiceNetworkCallback;
import com.zendanor.CocoonLib.IServiceNetworkCallbackStub;

/**
 * レイアウトのクラス
 */
public class NetWorkSetting extends Setting.SetttingViewBase {
  /** 遅延ブート時間 */
  private static final int SPECIAL_BOOT_DELAY = 20000;

  /** タイトルバーテキスト */
  private static final int TITLEBAR_TITLE = R.string.S15_network_settings;

  /** イベントリスナー */
  private NetWorkEventListener mListener = new NetWorkEventListener();

  /** LayoutInflater */
  private LayoutInflater mInflater;

  /** アイテムレイアウト */
  private LinearLayoutEx mItems;
  /**
   * Row widgets are created by createViewComponent and are null until the network setting has been
   * received, so update and the switch helpers must not run before that.
   */
  private SwitchButton mDhcp;
  private EditTextEx mIPAddress;
  private EditTextEx mSubNetMask;
  private EditTextEx mDefaultGateway;
  private EditTextEx mPrimaryDns;
  private EditTextEx mSecondaryDns;
  private SwitchButton mProxy;
  private EditTextEx mAddress;
  private EditTextEx mPort;

  /**
   * Whole proxy rows are kept here so switchProxy can hide the label and the field together, not
   * just the edit box.
   */
  private View mProxyAddressLayout;
  private View mProxyPortLayout;

  /** ローカルデータ */
  private Network mNetwork = new Network();

  public NetWorkSetting(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * The callback is registered before getNetworkSetting is requested, so the reply has a listener
   * to reach. The row container is looked up here but filled later by createViewComponent.
   */
  @Override
  public void initialize() {
    LogUtil.IN();

    // プログレス表示
    mProgress.doShow();

    // コールバック設定
    mService.registerCallback(mCallback);
    mService.registerResitctCmdFilter(mCallback);

    // LayoutInflater取得
    mInflater = LayoutInflater.from(getContext());

    // ビューのセットアップ
    mItems = (LinearLayoutEx) findViewById(R.id.setup_items);

    // ネットワーク設定取得
    mService.getNetworkSetting();

    LogUtil.OUT();
  }

  /**
   * Both callback outcomes in this class end here, after the special boot runs and after an error.
   * It detaches mCallback from the service and dismisses the progress indicator.
   */
  @Override
  protected void release() {
    // コールバック解除
    mService.unregisterCallback(mCallback);

    // プログレス非表示
    mProgress.dismiss();
  }

  @Override
  public int getTitleTextId() {
    GaUtil.doSendView(getContext(), "Network Settings");

    return TITLEBAR_TITLE;
  }

  @Override
  public CharSequence getTitleText() {
    return null;
  }

  @Override
  public int getLeftButtonTextId() {
    return R.string.navigation_bar_back;
  }

  @Override
  public int getLeftButtonVisibility() {
    return View.VISIBLE;
  }

  @Override
  public int getRightButtonTextId() {
    return R.string.S15_set;
  }

  @Override
  public int getRightButtonVisibility() {
    return View.VISIBLE;
  }

  @Override
  public void onLeftButtonClick() {
    hideKeyBoard();
    showPreviousView();
  }

  /**
   * Hides the keyboard and sends the edited values through update, then shows progress until
   * onSuccess or onError reports back.
   */
  @Override
  public void onRightButtonClick() {
    hideKeyBoard();
    update();
    mProgress.doShow();
  }

  @Override
  public void storeAppData() {
  }

  @Override
  public void doOnResume() {
  }

  @Override
  public void doOnPause() {
  }

  /**
   * ビューを生成する.
   */
  protected void createViewComponent() {

    // Rows are appended to mItems in call order, so this sequence is the on-screen order: IP
    // title, DHCP switch, five address fields, proxy title, proxy switch, proxy address and port,
    // then three blank spacer rows. Each edit field gets its cursor placed after its text. The
    // last field of each group uses IME_ACTION_DONE and the others use NEXT.
    createTitle(mItems, Type.TitleIPAddress);
    mDhcp = createSwitchBtnView(mItems, Type.Dhcp, mNetwork.isDhcp());

    mIPAddress = createEditText(mItems, Type.IPAddress, mNetwork.getIpaddress());
    mIPAddress.setImeOptions(EditorInfo.IME_ACTION_NEXT);
    mIPAddress.setSelection(mIPAddress.getText().length());

    mSubNetMask = createEditText(mItems, Type.SubNetMask, mNetwork.getSubnet());
    mSubNetMask.setImeOptions(EditorInfo.IME_ACTION_NEXT);
    mSubNetMask.setSelection(mSubNetMask.getText().length());

    mDefaultGateway = createEditText(mItems, Type.DefaultGateway, mNetwork.getGateway());
    mDefaultGateway.setImeOptions(EditorInfo.IME_ACTION_NEXT);
    mDefaultGateway.setSelection(mDefaultGateway.getText().length());

    mPrimaryDns = createEditText(mItems, Type.PrimaryDns, mNetwork.getPdns());
    mPrimaryDns.setImeOptions(EditorInfo.IME_ACTION_NEXT);
    mPrimaryDns.setSelection(mPrimaryDns.getText().length());

    mSecondaryDns = createEditText(mItems, Type.SecondaryDns, mNetwork.getSdns());
    mSecondaryDns.setImeOptions(EditorInfo.IME_ACTION_DONE);
    mSecondaryDns.setSelection(mSecondaryDns.getText().length());

    createTitle(mItems, Type.TitleProxy);
    mProxy = createSwitchBtnView(mItems, Type.Proxy, mNetwork.isProxy());

    // プロキシアドレスが未設定の場合プロキシ名を設定する
    String proxyAddress = mNetwork.getProxyaddress();
    // The proxy host is stored either as an address or as a name (see update), so the single
    // Address field shows the address when one is set and falls back to the name otherwise. For
    // example, a null or empty address with a name set shows the name.
    if (proxyAddress == null || proxyAddress.isEmpty()) {
      proxyAddress = mNetwork.getProxyname();
    }

    mProxyAddressLayout = createEditTextLayout(mItems, Type.Address, proxyAddress);
    mAddress = (EditTextEx) mProxyAddressLayout.findViewById(R.id.item_name_edit);
    mAddress.setImeOptions(EditorInfo.IME_ACTION_NEXT);
    mAddress.setSelection(mAddress.getText().length());

    mProxyPortLayout = createEditTextLayout(mItems, Type.Port, mNetwork.getPort());
    mPort = (EditTextEx) mProxyPortLayout.findViewById(R.id.item_name_edit);
    mPort.setImeOptions(EditorInfo.IME_ACTION_DONE);
    mPort.setSelection(mPort.getText().length());

    // NOTE: 余白をつくるため設定
    createTitle(mItems, Type.None);
    createTitle(mItems, Type.None);
    createTitle(mItems, Type.None);

    // 初期状態設定
    switchIPAddress(mNetwork.isDhcp());
    // This call and the switchIPAddress call before it apply the starting state from the received
    // setting. Both must come after the rows exist because they dereference the widget members.
    switchProxy(mNetwork.isProxy());
  }

  /**
   * 設定.
   */
  protected void update() {

    // Every field is copied back whatever the switches say, so static address values are sent even
    // with DHCP on, and proxy values even with proxy off.
    mNetwork.setDhcp(mDhcp.isSwitchButtonON());
    mNetwork.setIpaddress(mIPAddress.getText().toString());
    mNetwork.setSubnet(mSubNetMask.getText().toString());
    mNetwork.setGateway(mDefaultGateway.getText().toString());
    mNetwork.setPdns(mPrimaryDns.getText().toString());
    mNetwork.setSdns(mSecondaryDns.getText().toString());
    mNetwork.setProxy(mProxy.isSwitchButtonON());

    String proxyaddress = mAddress.getText().toString();
    if (proxyaddress != null) {
      if (isIPAddress(proxyaddress)) {
        mNetwork.setProxyaddress(proxyaddress);
      } else {
        mNetwork.setProxyname(proxyaddress);
      }
    }

    mNetwork.setPort(mPort.getText().toString());

    // The service answers through mCallback: onSuccess schedules the special boot and onError
    // reports a connection error.
    mService.setNetworkSetting(mNetwork);
  }

  /**
   * 入力内容がIPAddress形式か確認
   *
   * @param text 取得したテキスト
   *
   * @return true:IPAddress形式
   *         false:IPAddress形式以外
   */
  protected boolean isIPAddress(String text) {
    boolean isIPAddress = true;

    // IPアドレスの形式にあっているかをチェック
    String[] str = text.split("\\.");
    if (str != null && str.length == 4) {
      try {
        for (int i = 0; i < str.length; i++) {
          Integer.parseInt(str[i]);
        }
      } catch (NumberFormatException e) {
        isIPAddress = false;
      }
    } else {
      isIPAddress = false;
    }

    return isIPAddress;
  }

  /**
   * IPAddress切り替え.
   *
   * @param isDhcp 切り替え
   */
  protected void switchIPAddress(boolean isDhcp) {
    // The DHCP state locks or unlocks all five static fields together. requestLayout follows so
    // the changed rows are measured again.
    switchIPAddressChild(mIPAddress, isDhcp);
    switchIPAddressChild(mSubNetMask, isDhcp);
    switchIPAddressChild(mDefaultGateway, isDhcp);
    switchIPAddressChild(mPrimaryDns, isDhcp);
    switchIPAddressChild(mSecondaryDns, isDhcp);
    requestLayout();
  }

  /**
   * IPAddress配下切り替え.
   *
   * @param parent 親ビュー
   * @param isDhcp true 入力不可
   */
  protected void switchIPAddressChild(EditTextEx parent, boolean isDhcp) {
    // With DHCP off the field is plain editable text in white. With DHCP on, TYPE_NULL stops text
    // input, the cursor is hidden and the option color marks the field as read-only. The text
    // itself is kept, and update still sends it.
    if (!isDhcp) {
      parent.setTextColor("white");
      parent.setInputType(InputType.TYPE_CLASS_TEXT);
      parent.setCursorVisible(true);
    } else {
      parent.setTextColor("item_optiontext");
      parent.setInputType(InputType.TYPE_NULL);
      parent.setCursorVisible(false);
    }
  }

  /**
   * Proxy切り替え.
   *
   * @param isProxy Proxy切り替え
   */
  protected void switchProxy(boolean isProxy) {

    // INVISIBLE rather than GONE keeps the space of the two proxy rows, so nothing below them
    // moves when the switch flips. The text color is set to white only when the rows are shown.
    if (isProxy) {
      mAddress.setTextColor("white");
      mPort.setTextColor("white");
      mProxyAddressLayout.setVisibility(View.VISIBLE);
      mProxyPortLayout.setVisibility(View.VISIBLE);
    } else {
      mProxyAddressLayout.setVisibility(View.INVISIBLE);
      mProxyPortLayout.setVisibility(View.INVISIBLE);
    }
    requestLayout();
  }

  /**
   * タイトル生成.
   *
   * @param root ビューグループ
   * @param type タイトル
   */
  protected void createTitle(ViewGroup root, Type type) {
    View view = mInflater.inflate(R.layout.setup_text_title, root, false);
    TextViewEx title = (TextViewEx) view.findViewById(R.id.text_title);
    FontUtil.setTypefaceBd(title);

    // None returns 0, and setText(int) treats its argument as a string resource id, so 0 is sent
    // to an empty string instead. The spacer rows are made this way.
    int id = type.getId();
    if (id == 0) {
      title.setText("");
    } else {
      title.setText(id);
    }

    root.addView(view);
  }

  /**
   * IPAddress生成.
   *
   * @param root ビューグループ
   * @param type タイトル
   * @param value 値
   */
  protected EditTextEx createEditText(ViewGroup root, Type type, String value) {
    View item = createEditTextLayout(root, type, value);
    return (EditTextEx) item.findViewById(R.id.item_name_edit);
  }

  /**
   * IPAddress生成.
   *
   * @param root ビューグループ
   * @param type タイトル
   * @param value 値
   */
  protected View createEditTextLayout(ViewGroup root, Type type, String value) {

    View view = mInflater.inflate(R.layout.setup_item_text_edit, root, false);

    view.setTag(type);

    TextViewEx title = (TextViewEx) view.findViewById(R.id.item_name_text);
    title.setText(type.getId());
    FontUtil.setTypefaceRoman(title);

    EditTextEx edit = (EditTextEx) view.findViewById(R.id.item_name_edit);
    edit.setTag(type);
    // All edit boxes share mListener, which only plays the click sound and lets the default IME
    // action run.
    edit.setOnEditorActionListener(mListener);
    edit.setText(value);

    root.addView(view);

    return view;
  }

  /**
   * SwitchButton生成.
   *
   * @param root ビューグループ
   * @param type タイトル
   * @param isOn 初期状態がONかどうか
   *
   * @return SwitchButton
   */
  protected SwitchButton createSwitchBtnView(ViewGroup root, Type type, boolean isOn) {

    View view = mInflater.inflate(R.layout.setup_item_text_switch, root, false);
    // onStatusChanged switches on this Type tag, so a switch made here must use Dhcp, Proxy or
    // ProxyType, or a status change will throw.
    view.setTag(type);

    TextViewEx title = (TextViewEx) view.findViewById(R.id.item_text);
    title.setText(type.getId());
    FontUtil.setTypefaceRoman(title);

    SwitchButton switchBtn = (SwitchButton) view.findViewById(R.id.btn_switch);
    switchBtn.setTag(type);

    if (isOn) {
      switchBtn.turnSwitchButtonON();
    } else {
      switchBtn.turnSwitchButtonOFF();
    }

    // The listener is attached only after the initial state is set, so setting that state cannot
    // reach onStatusChanged.
    switchBtn.setOnStatusChangedListener(mListener);

    root.addView(view);

    return switchBtn;
  }

  /**
   * SwitchButton生成.
   *
   * @param root ビューグループ
   * @param type タイトル
   * @param isAddress アドレスかどうか
   *
   * @return SwitchButton
   */
  protected SwitchButton createSwitchTextView(ViewGroup root, Type type, boolean isAddress) {

    // Uses the same row layout as createSwitchBtnView but works as a two-label toggle. The switch
    // graphics are hidden, the on and off labels show the S15_address and S15_name strings, and ON
    // stands for address.
    View view = mInflater.inflate(R.layout.setup_item_text_switch, root, false);
    view.setTag(type);

    TextViewEx title = (TextViewEx) view.findViewById(R.id.item_text);
    title.setText(type.getId());
    FontUtil.setTypefaceRoman(title);

    SwitchButton switchBtn = (SwitchButton) view.findViewById(R.id.btn_switch);
    switchBtn.setTag(type);

    // TextSwitchButtonとして使用するので、Switchは非表示にする
    switchBtn.getSwitchOn().setVisibility(View.GONE);
    switchBtn.getSwitchOff().setVisibility(View.GONE);

    TextViewEx textOn = switchBtn.getSwitchOnText();
    textOn.setVisibility(View.VISIBLE);
    textOn.setText(R.string.S15_address);

    TextViewEx textOff = switchBtn.getSwitchOffText();
    textOff.setVisibility(View.VISIBLE);
    textOff.setText(R.string.S15_name);

    if (isAddress) {
      switchBtn.turnSwitchButtonON();
    } else {
      switchBtn.turnSwitchButtonOFF();
    }

    switchBtn.setOnStatusChangedListener(mListener);

    root.addView(view);

    return switchBtn;
  }

  /**
   * タイプ.
   */
  enum Type {
    /**
     * Each constant supplies the string resource id for its row label. The title and field
     * constants for the IP address share one text, and so do those for the proxy. None returns 0
     * for an unlabeled spacer.
     */
    TitleIPAddress {
      @Override
      public int getId() {
        return R.string.S15_ip_address;
      }
    },
    Dhcp {
      @Override
      public int getId() {
        return R.string.S15_dhcp;
      }
    },
    IPAddress {
      @Override
      public int getId() {
        return R.string.S15_ip_address;
      }
    },
    SubNetMask {
      @Override
      public int getId() {
        return R.string.S15_subnet_mask;
      }
    },
    DefaultGateway {
      @Override
      public int getId() {
        return R.string.S15_default_gateway;
      }
    },
    PrimaryDns {
      @Override
      public int getId() {
        return R.string.S15_primary_dns;
      }
    },
    SecondaryDns {
      @Override
      public int getId() {
        return R.string.S15_secondary_dns;
      }
    },
    TitleProxy {
      @Override
      public int getId() {
        return R.string.S15_proxy;
      }
    },
    Proxy {
      @Override
      public int getId() {
        return R.string.S15_proxy;
      }
    },
    ProxyType {
      @Override
      public int getId() {
        return R.string.S15_proxy_type;
      }
    },
    Address {
      @Override
      public int getId() {
        return R.string.S15_address;
      }
    },
    Port {
      @Override
      public int getId() {
        return R.string.S15_port;
      }
    },
    None {
      @Override
      public int getId() {
        return 0;
      }
    };

    /**
     * IDを取得する.<br>
     * 子クラスでオーバーライドし実装する
     * @return IDを返す
     */
    public abstract int getId();
  }

  /**
   * イベントリスナー
   */
  class NetWorkEventListener implements TextView.OnEditorActionListener, SwitchButton.OnStatusChangedListener {

    /**
     * @see android.widget.TextView.OnEditorActionListener#onEditorAction(android.widget.TextView,
     *      int, android.view.KeyEvent)
     */
    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
      // Returning false leaves the action unconsumed, so after the sound the default NEXT or DONE
      // handling still runs: focus moves, or the keyboard closes.
      mSoundEffect.setSoundEffect();

      return false;
    }

    /**
     * @see com.zendanor.Cocoon.widget.SwitchButton.OnStatusChangedListener#onStatusChanged(com.zendanor.Cocoon.widget.SwitchButton)
     */
    @Override
    public void onStatusChanged(SwitchButton switchBtn) {
      // Dispatch uses the Type tag set in createSwitchBtnView. A ProxyType change has no effect
      // here, and any other tag throws.
      hideKeyBoard();

      Type type = (Type) switchBtn.getTag();
      boolean isOn = switchBtn.isSwitchButtonON();
      switch (type) {
      // IPアドレス関係
        case Dhcp:
          switchIPAddress(isOn);
          break;

        // Proxy関係
        case Proxy:
          switchProxy(isOn);
          break;
        case ProxyType:
          break;

        default:
          throw new RuntimeException("Error NetWorkEventListener#onStatusChanged " + type);
      }
    }
  }

  /** コールバック */
  private IServiceNetworkCallback mCallback = new IServiceNetworkCallbackStub() {
    // After the setting is accepted, the view waits SPECIAL_BOOT_DELAY (20000 ms, 20 s) before
    // doSpecialBoot, then hides progress and releases the callbacks. Each command of the batch
    // reports its success; they lead to one special boot.
    private Runnable mSpecialBoot = new Runnable() {

      // release runs last, after doSpecialBoot, so the callback stays registered until the boot
      // has been started.
      @Override
      public void run() {
        mActivity.doSpecialBoot();
        mProgress.hide();
        release();
      }
    };

    // Every success cancels any pending boot and posts a new one, so a run of successes gives a
    // single boot 20 s after the last of them. For example, successes at 0 s and 3 s boot at 23 s.
    @Override
    public void onSuccess(String cmd) throws RemoteException {
      super.onSuccess(cmd);

      // 一定時間後に特殊ブートを行う
      mHandler.removeCallbacks(mSpecialBoot);
      mHandler.postDelayed(mSpecialBoot, SPECIAL_BOOT_DELAY);
    }

    @Override
    public void onError() throws RemoteException {
      super.onError();
      // The view work is posted to mHandler rather than done in the callback. Progress is hidden
      // and the callback released before the error is shown.
      mHandler.post(new Runnable() {
        @Override
        public void run() {
          mProgress.hide();
          release();
          mActivity.showConnectionError();
        }
      });
    }

    /**
     * @see com.zendanor.CocoonLib.IServiceNetworkCallbackStub#onGetNetworkSetting(com.zendanor.Cocoon.util.command.Network)
     */
    @Override
    public void onGetNetworkSetting(final Network network) throws RemoteException {
      super.onGetNetworkSetting(network);

      // mNetwork is replaced with the service's object rather than merged into it. The rows are
      // built on the handler only after that, so update later writes into this received object.
      mHandler.post(new Runnable() {
        @Override
        public void run() {
          mNetwork = network;
          mProgress.hide();
          createViewComponent();
        }
      });
    }

  };
}
