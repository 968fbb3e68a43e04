package com.zendanor.Cocoon.home;

import android.view.View;

import com.zendanor.Cocoon.R;
import com.zendanor.Cocoon.util.command.InputSource;

/**
 * One source icon of the Home screen. display is what AppSettings saves; visible only hides the
 * icon while it is dragged. holder is set by ControlAdapter each time the icon's view is built.
 */
public class ControlItem {

	/**
	 * getName gives the string shown when no name came from the device, getIcon the skinned
	 * icon.
	 */
	public enum Type {
		Iradio {
			public int getName() { return R.string.H01_source_internetradio; }
			public int getIcon() { return R.drawable.icon_iradiobig; }
		},

		// Opens the sheet of the three speaker presets instead of a screen.
		IradioPresets {
			public int getName() { return R.string.H01_source_iradio_presets; }
			public int getIcon() { return R.drawable.icon_iradiobig; }
		},

		Dock {
			public int getName() { return R.string.H01_source_dock; }
			public int getIcon() { return R.drawable.icon_dockbig; }
		},

		Usb {
			public int getName() { return R.string.H01_source_usb; }
			public int getIcon() { return R.drawable.icon_usbbig; }
		},

		Aux {
			public int getName() { return R.string.H01_source_aux; }
			public int getIcon() { return R.drawable.icon_auxbig; }
		},

		MediaLibrary {
			public int getName() { return R.string.H01_source_medialibrary; }
			public int getIcon() { return R.drawable.icon_medialibrarybig; }
		},

		LocalContents {
			public int getName() { return R.string.H01_source_localcontents; }
			public int getIcon() { return R.drawable.icon_localcontentsbig; }
		},

		QPlay {
			public int getName() { return R.string.H01_source_qplay; }
			public int getIcon() { return R.drawable.icon_qplaybig; }
		},

		Iradio1 {
			public int getName() { return R.string.H01_source_preset1; }
			public int getIcon() { return R.drawable.icon_preset1big; }
		},

		Iradio2 {
			public int getName() { return R.string.H01_source_preset2; }
			public int getIcon() { return R.drawable.icon_preset2big; }
		},

		Iradio3 {
			public int getName() { return R.string.H01_source_preset3; }
			public int getIcon() { return R.drawable.icon_preset3big; }
		};

		abstract public int getName();
		abstract public int getIcon();

		/**
		 * The icon type for the speaker's current input source, or null for a source that has no
		 * icon (IRADIO4-6, AIRPLAY, NONE). The server source maps to MediaLibrary; Home tells
		 * local contents apart by the content playing.
		 */
		public static Type getType(InputSource.Type type) {
			switch (type) {
			case IRADIO:		return Iradio;
			case IRADIO1:		return Iradio1;
			case IRADIO2:		return Iradio2;
			case IRADIO3:		return Iradio3;
			case IDEVICE:		return Dock;
			case USB:			return Usb;
			case AUX:			return Aux;
			case SERVER:		return MediaLibrary;
			case LOCALCONTENTS:	return LocalContents;
			case QPLAY:			return QPlay;
			default:			return null;
			}
		}
	}

	/**
	 * INVISIBLE icons are shown only in edit mode; ACTIVE marks the current source.
	 */
	public enum Display {
		VISIBLE,
		INVISIBLE,
		ACTIVE
	}

	public Type type;
	public Display display;
	// The name from the device's input sources or the type's name; may be null when read back.
	public String dispName;
	public int visible = View.VISIBLE;
	public ControlAdapter.ViewHolder holder;

	public ControlItem(Type type, Display display, String dispName) {
		this.type = type;
		this.display = display;
		this.dispName = dispName;
	}
}
