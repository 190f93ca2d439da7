/*
 * Builds a fixed settings page for guest access in Compose: a title, a card of three label/value
 * rows, a tappable local-sites row, a sign-out button and a two-item bottom bar. Nothing here
 * holds state. All text is fixed in the code, and every action is handed back to the caller
 * through the three lambdas, so the caller decides where each tap leads. The private helpers only
 * lay out rows, dividers and bar items, and they take their colours from the screen, so one
 * palette colours the whole page.
 */
package com.pellatec.vpn

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.KeyboardArrowRight
import androidx.compose.material.icons.outlined.Language
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The colours are local values and are passed down to the helpers, so changing one here recolours
 * every place that receives it.
 */
@Composable
fun GuestSettingsScreen(onHomeClick: () -> Unit, onLocalSitesClick: () -> Unit, onLogoutClick: () -> Unit) { val background = Color(0xFF080A0E); val card = Color(0xFF131720); val navBackground = Color(0xFF11151D); val divider = Color(0xFF292E37); val textPrincipal = Color(0xFFF3F4F7); val textSecundario = Color(0xFF92969F); val activo = Color(0xFFFF4325)
 Column(Modifier.fillMaxSize().background(background).padding(start=28.dp,top=28.dp,end=28.dp,bottom=18.dp)) { Text("Ajustes", color=textPrincipal,fontSize=31.sp,fontWeight=FontWeight.Bold); Spacer(Modifier.height(8.dp)); Text("Información de tu acceso invitado", color=textSecundario,fontSize=15.sp); Spacer(Modifier.height(28.dp))
 // Dividers sit only between rows, so three rows need two dividers. The first and third values use
 // the accent colour, and the second uses the main text colour.
 Column(Modifier.fillMaxWidth().clip(RoundedCornerShape(24.dp)).background(card).padding(horizontal=22.dp)) { GuestSettingsInfoRow("Tipo de acceso","Invitado",activo); GuestSettingsDivider(divider); GuestSettingsInfoRow("Servidor","Predeterminado",textPrincipal); GuestSettingsDivider(divider); GuestSettingsInfoRow("Plan","Premium heredado",activo) }
 Spacer(Modifier.height(16.dp))
 // The label has weight(1f), so it takes all the width left over and pushes the arrow to the row's
 // end. The globe icon has a null description, so screen readers skip it.
 Row(Modifier.fillMaxWidth().height(76.dp).clip(RoundedCornerShape(22.dp)).background(card).clickable(onClick=onLocalSitesClick).padding(horizontal=20.dp),verticalAlignment=Alignment.CenterVertically) { Box(Modifier.size(48.dp).clip(RoundedCornerShape(15.dp)).background(Color(0xFF20252F)),contentAlignment=Alignment.Center){Icon(Icons.Outlined.Language,null,Modifier.size(26.dp),tint=textSecundario)}; Spacer(Modifier.width(18.dp)); Text("Sitios locales sin VPN",Modifier.weight(1f),color=textPrincipal,fontSize=17.sp,fontWeight=FontWeight.SemiBold); Icon(Icons.AutoMirrored.Outlined.KeyboardArrowRight,"Abrir",Modifier.size(28.dp),tint=textSecundario) }
 Spacer(Modifier.height(16.dp))
 // clickable comes after clip, so the touch ripple stays inside the rounded shape.
 Box(Modifier.fillMaxWidth().height(58.dp).clip(RoundedCornerShape(18.dp)).background(card).clickable(onClick=onLogoutClick),contentAlignment=Alignment.Center){ Text("Cerrar sesión",color=Color(0xFFFF6259),fontSize=17.sp,fontWeight=FontWeight.SemiBold) }
 // The main Column fills the screen, so this weighted spacer takes all the leftover height and
 // keeps the bottom bar at the bottom.
 Spacer(Modifier.weight(1f))
 GuestSettingsBottomNavigation(navBackground,textPrincipal,textSecundario,activo,onHomeClick) } }

/**
 * The label has weight(1f), so it fills the row and keeps the value against the right edge.
 */
@Composable
private fun GuestSettingsInfoRow(label:String,value:String,valueColor:Color){Row(Modifier.fillMaxWidth().height(66.dp),verticalAlignment=Alignment.CenterVertically){Text(label,Modifier.weight(1f),color=Color(0xFF92969F),fontSize=15.sp);Text(value,color=valueColor,fontSize=16.sp,fontWeight=FontWeight.SemiBold)}}
@Composable
private fun GuestSettingsDivider(color:Color){Box(Modifier.fillMaxWidth().height(1.dp).background(color))}

/**
 * The bar uses the same 26dp shape for shadow and clip, so the shadow follows the rounded outline.
 * Both items get weight(1f) and split the width evenly. Only "Inicio" has a real handler;
 * "Ajustes" is marked selected and gets an empty lambda.
 */
@Composable
private fun GuestSettingsBottomNavigation(background:Color,principal:Color,secundario:Color,activo:Color,onHomeClick:()->Unit){Row(Modifier.fillMaxWidth().height(82.dp).shadow(4.dp,RoundedCornerShape(26.dp),ambientColor=Color.Black.copy(alpha=.18f),spotColor=Color.Black.copy(alpha=.18f)).clip(RoundedCornerShape(26.dp)).background(background).padding(horizontal=10.dp),verticalAlignment=Alignment.CenterVertically){GuestSettingsNavItem(Modifier.weight(1f),false,"Inicio",R.drawable.ic_home_off,activo,secundario,onHomeClick);GuestSettingsNavItem(Modifier.weight(1f),true,"Ajustes",R.drawable.ic_settings_off,activo,principal){}}}
/**
 * For selected=true, the icon, the label and the 38x3 bar under it all use the accent colour, and
 * the label is SemiBold. For false, they use the inactive colour and a transparent bar. The bar
 * keeps its size either way, so both items stay the same height.
 */
@Composable
private fun GuestSettingsNavItem(modifier:Modifier,selected:Boolean,label:String,iconRes:Int,activo:Color,inactivo:Color,onClick:()->Unit){val color=if(selected)activo else inactivo;Column(modifier.fillMaxHeight().clip(RoundedCornerShape(22.dp)).clickable(onClick=onClick),horizontalAlignment=Alignment.CenterHorizontally,verticalArrangement=Arrangement.Center){Image(painter=painterResource(iconRes),contentDescription=label,modifier=Modifier.size(23.dp),contentScale=ContentScale.Fit,colorFilter=ColorFilter.tint(color));Spacer(Modifier.height(5.dp));Text(label,color=color,fontSize=13.sp,fontWeight=if(selected)FontWeight.SemiBold else FontWeight.Normal);Spacer(Modifier.height(5.dp));Box(Modifier.size(38.dp,3.dp).clip(RoundedCornerShape(2.dp)).background(if(selected)activo else Color.Transparent))}}
